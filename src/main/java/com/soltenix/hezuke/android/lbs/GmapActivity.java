/*
 * Shows one location on a Google map. onCreate reads the latitude and longitude passed in the
 * launching Intent and wraps them in a single marker overlay. It then centres the map on that
 * point at zoom 16 and redraws it. The pause and resume callbacks forward lifecycle events to the
 * Umeng analytics agent, and isRouteDisplayed reports that no route is shown.
 */
package com.soltenix.hezuke.android.lbs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.soltenix.hezuke.android.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.umeng.analytics.MobclickAgent;

/**
 * 在Google地图上显示一个位置
 * 1. 地图类继承自MapActivity
 * 2. 使用MapView
 * 3. 控制MapController，MapView 的控制器, 用户可以通过控制器控制mapview，例如: 改变中心点、缩放比例等等。
 * 4. Overlay 是一个虚拟的遮盖物，可以划在地图上显示一些信息。
 */
public class GmapActivity extends MapActivity
{
	private MapView mapView = null;
	private MapController mapCtrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmap_layout);

		Intent s_inent = getIntent();
		// Missing extras default to 0, so an Intent without coordinates centres the map on
		// latitude 0, longitude 0.
		double lat = s_inent.getDoubleExtra("lat", 0);
		double lng = s_inent.getDoubleExtra("lng", 0);
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapCtrl = mapView.getController();

		Drawable marker = getResources().getDrawable(R.drawable.overlay);				
		
		// 10^-6 转成geo point
		GeoPoint point = new GeoPoint((int)(lat * 1e6), (int)( lng * 1e6));
		GmapOverlay mGmapOverlay = new GmapOverlay(marker, this);
		
		// The point is in microdegrees, e.g. lat 31.2304 becomes 31230400; the int cast drops any
		// finer fraction.
		OverlayItem ol = new OverlayItem(point, null, null);
		mGmapOverlay.addOverlay(ol);
		mapView.getOverlays().add(mGmapOverlay);

		mapCtrl.setCenter(point);   // 设置要显示的位置
		mapCtrl.setZoom(16);      
		mapView.invalidate();      

	}
	
	@Override
	protected boolean isRouteDisplayed() 
	{
		return false;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);  
	}
	
	
}
