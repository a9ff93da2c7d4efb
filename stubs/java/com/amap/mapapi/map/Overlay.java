// Stand-in for the map SDK: a layer drawn over the map, which may take taps.
package com.amap.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay
{
	void draw(Canvas canvas, MapView mapView)
	{
	}

	boolean onTap(float x, float y, MapView mapView)
	{
		return false;
	}
}
