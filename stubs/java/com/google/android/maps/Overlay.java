// Stand-in for the map add-on: a layer drawn over the map, which may take taps.
package com.google.android.maps;

import android.graphics.Canvas;

import stubmap.Layer;
import stubmap.PlainMapView;

public abstract class Overlay implements Layer
{
	public void draw(Canvas canvas, PlainMapView<?> view)
	{
	}

	public boolean onTap(float x, float y, PlainMapView<?> view)
	{
		return false;
	}
}
