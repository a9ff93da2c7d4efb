/*
 * Fills rental list rows from a list of RentalInfo that upData replaces. getView reuses rows
 * through a RentalItemInfo holder stored in the view tag, then fills the image, texts, distance,
 * price, time and personal icon for that position. Tapping a row opens the detail screen that
 * matches the global map mode, passing along the id and fromTag. Images come from the bitmap cache
 * in AppGlobal, or else from a download task.
 */
package com.soltenix.hezuke.android.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenix.hezuke.android.R;
import com.soltenix.hezuke.android.activity.MainActivity;
import com.soltenix.hezuke.android.activity.RoomDetailABCmapActivity;
import com.soltenix.hezuke.android.activity.RoomDetailActivity;
import com.soltenix.hezuke.android.base.AppGlobal;
import com.soltenix.hezuke.android.base.AppUtility;
import com.soltenix.hezuke.android.info.RentalInfo;
import com.soltenix.hezuke.android.info.RentalItemInfo;
import com.soltenix.hezuke.android.net.GetImageAsyncTask;

import java.text.NumberFormat;
import java.util.ArrayList;

public class RoomListAdapter extends BaseAdapter {
	
	private  Context context = null;
	private	 RentalInfo info = null;
	private AppGlobal appGlobal = null;
	//存放所有发布信息的集合
	private ArrayList<RentalInfo> list = new ArrayList<RentalInfo>();
	//距离格式化（保留两位小数）
	private NumberFormat nf = null;

	/**
	 * Passed unchanged to the detail screen as the "fromTag" extra.
	 */
	private int fromTag = 0;
	
	public RoomListAdapter(Context context, int fromTag) {
		this.context = context;
		this.fromTag = fromTag;
		appGlobal = (AppGlobal)((Activity)context).getApplication();
		nf = NumberFormat.getInstance();
		// Min and max are both 2, so a distance of 1.5 is shown as "1.50".
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2); 
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		RentalItemInfo item;
		
			//如果缓存convertView为空，则需要创建View
		if(convertView == null) {
			
			// 生成自定义控件，并放入convertView
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
			item = new RentalItemInfo();
			
			//设置招租项目控件（名称，图片，租金等）
			item.setImageView((ImageView) convertView.findViewById(R.id.room_imageview));
			item.setTitleTV((TextView) convertView.findViewById(R.id.title_textview));
			item.setDistrictNameTV((TextView) convertView.findViewById(R.id.districtName_textview));
			item.setRoomTypeTV((TextView) convertView.findViewById(R.id.roomType_textview));
			item.setDistanceTV((TextView) convertView.findViewById(R.id.distance_textview));
			item.setTimeTV((TextView) convertView.findViewById(R.id.time_textview));
			item.setPriceTV((TextView) convertView.findViewById(R.id.price_textview));
			item.setPersonalFlag((ImageView) convertView.findViewById(R.id.personal_img));
			
			convertView.setTag(item);
			
			
		}else {
			
			item = (RentalItemInfo) convertView.getTag();
			
		}
		
		info = list.get(position);

		// A new listener is attached on every bind, so a recycled row opens the item for its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("infoId", list.get(position).getId());
					if( AppGlobal.getMap_Mode() == AppGlobal.GOOGLE_MAPS){
						intent.setClass(context, RoomDetailActivity.class);
					}else {
						intent.setClass(context, RoomDetailABCmapActivity.class);
					}

					intent.putExtra("fromTag", fromTag);
					context.startActivity(intent);
                }
			});
		
		// 异步读取图片
		String picName = AppUtility.getImageMD5(list.get(position).getImgStr());
		// The cache key is derived from the image string by AppUtility.getImageMD5.
		if (appGlobal.getBitmap(picName) != null) {
			Bitmap bmp = appGlobal.getBitmap(picName);
			item.getImageView().setImageBitmap(bmp);
		}else {
    		GetImageAsyncTask task = new GetImageAsyncTask(item.getImageView(), list.get(position).getImgStr(), context);
    		// The placeholder is set before the task runs, so a recycled row doesn't keep showing
    		// the previous item's picture while loading.
    		item.getImageView().setImageResource(R.drawable.photo_bg);
    		task.execute();
		}

		// 设置主标题文字内容
		item.getTitleTV().setText(list.get(position).getTitle());
		
		// 设置副标题文字内容
		item.getDistrictNameTV().setText(list.get(position).getComName());
		
		// 设置房型文字内容
		item.getRoomTypeTV().setText(list.get(position).getLayout());
		
		// 显示距离，以米或千米为单位
		double distance = AppUtility.distanceByLngLat(list.get(position).getLng(), list.get(position).getLat(), MainActivity.lng1, MainActivity.lat1);
		// Below 1 km, metres are truncated: 0.4567 becomes (int)456.7 = 456, giving "456m".
		if (distance < 1) {
			item.getDistanceTV().setText(""+((int)(distance*1000)) +"m");
		} else {
			item.getDistanceTV().setText(""+nf.format(distance) +"km");
		}
		
		// 设置价格文字内容
		item.getPriceTV().setText(list.get(position).getPrice()+"元");
		
		// 设置时间文字内容
		item.getTimeTV().setText(AppUtility.getTime(list.get(position).getTs()));
		
		//设置个人专有图标的显示
		if (list.get(position).getBiz() == 1) {
			item.getPersonalFlag().setVisibility(View.INVISIBLE);
		}
		else if (list.get(position).getBiz() == 2) {
			item.getPersonalFlag().setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	/**
	 * Only the reference is swapped; the rows redraw once notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void upData(ArrayList<RentalInfo> list) {
		
		this.list = list;
		
	}

}
