/*
 * Groups the image and text views that display one rental listing, so they can be set once and
 * read back later when the listing is filled in. Only the price setter does more than store its
 * view: it first turns on fake bold text on that view's paint.
 */
package com.soltenix.hezuke.android.info;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 租房子单个信息
 */
public class RentalItemInfo
{
	private ImageView imageView = null;
	private TextView titleTV = null;
	private TextView districtNameTV = null;
	private TextView roomTypeTV = null;
	private TextView distanceTV = null;
	private TextView timeTV = null;
	private TextView priceTV = null;
	private ImageView personalFlag = null;
	
	public ImageView getImageView() {
		return imageView;
	}
	
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	
	public TextView getTitleTV() {
		return titleTV;
	}
	
	public void setTitleTV(TextView titleTV) {
		this.titleTV = titleTV;
	}
	
	public TextView getDistrictNameTV() {
		return districtNameTV;
	}
	
	public void setDistrictNameTV(TextView districtNameTV) {
		this.districtNameTV = districtNameTV;
	}
	
	public TextView getRoomTypeTV() {
		return roomTypeTV;
	}
	
	public void setRoomTypeTV(TextView roomTypeTV) {
		this.roomTypeTV = roomTypeTV;
	}
	
	public TextView getDistanceTV() {
		return distanceTV;
	}
	
	public void setDistanceTV(TextView distanceTV) {
		this.distanceTV = distanceTV;
	}
	
	public TextView getTimeTV() {
		return timeTV;
	}
	
	public void setTimeTV(TextView timeTV) {
		this.timeTV = timeTV;
	}
	
	public TextView getPriceTV() {
		return priceTV;
	}
	
	public void setPriceTV(TextView priceTV) {
		// 租金粗体
		priceTV.getPaint().setFakeBoldText(true); 
		// The bold style is applied to the passed view before it is stored, so a null argument
		// throws NullPointerException and the field keeps its old value.
		this.priceTV = priceTV;
	}
	
	public ImageView getPersonalFlag() {
		return personalFlag;
	}
	
	public void setPersonalFlag(ImageView personalFlag) {
		this.personalFlag = personalFlag;
	}
	
	
}
