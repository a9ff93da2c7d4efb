/*
 * Shows one full-size image page per URL, starting a download task for each page as the pager
 * creates it. setUrlStr replaces the URL array and forces every page to rebuild.
 */
package com.soltenix.hezuke.android.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltenix.hezuke.android.net.GetImageAsyncTask;

public class DetailedImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	
	// imageView 的网络地址字符串
	private String[] mUrlStr = null;
	
	public DetailedImagePagerAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null array, which is the state until setUrlStr is called, gives zero pages.
		return mUrlStr == null ? 0 : mUrlStr.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		// A new task starts each time a page is created, including pages that are recreated after
		// being destroyed.
		GetImageAsyncTask task = new GetImageAsyncTask(image , mUrlStr[position], mContext);
		task.execute();
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt on a refresh, so new URLs replace the pages already shown.
		return POSITION_NONE;
	}

	public void setUrlStr(String[] urlStr) {
		 mUrlStr = urlStr;
		 notifyDataSetChanged();
	}

}
