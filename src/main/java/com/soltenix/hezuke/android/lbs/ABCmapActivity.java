/*
 * Shows one fixed position on an AMap map. onCreate reads the coordinates from the intent, pins
 * them with a single ABCmapOverlay item and centres the map there at zoom 16. onResume and onPause
 * report to MobclickAgent.
 */
package com.soltenix.hezuke.android.lbs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.soltenix.hezuke.android.R;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.umeng.analytics.MobclickAgent;

/**
 * 在地图上显示一个位置（GmapActivity 的另一套地图版本），位置由 "lat"、"lng" 传入
 */
public class ABCmapActivity extends MapActivity
{
	private MapView mapView = null;
	private MapController mapCtrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abcmap_layout);

		Intent intent = getIntent();
		// Missing extras default to 0, so the pin and the centre land at 0, 0.
		double lat = intent.getDoubleExtra("lat", 0);
		double lng = intent.getDoubleExtra("lng", 0);

		mapView = (MapView) findViewById(R.id.mapview);
		mapCtrl = mapView.getController();

		Drawable marker = getResources().getDrawable(R.drawable.overlay);

		// GeoPoint takes micro-degrees: 39.984158 becomes 39984158, with the cast truncating any
		// further digits.
		GeoPoint point = new GeoPoint((int)(lat * 1e6), (int)(lng * 1e6));
		ABCmapOverlay mOverlay = new ABCmapOverlay(marker, this);

		OverlayItem ol = new OverlayItem(point, null, null);
		mOverlay.addOverlay(ol);
		mapView.getOverlays().add(mOverlay);

		mapCtrl.setCenter(point);
		mapCtrl.setZoom(16);
		mapView.invalidate();
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		// No route is drawn on this map.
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
