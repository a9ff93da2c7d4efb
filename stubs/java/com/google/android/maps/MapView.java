// Stand-in for the map add-on: a plain map without tiles (see stubmap.PlainMapView) with its overlays,
// controller and projection. Spans are in microdegrees.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;

import stubmap.PlainMapView;

import java.util.List;

public class MapView extends PlainMapView<Overlay>
{
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MapController getController()
	{
		return controller;
	}

	public List<Overlay> getOverlays()
	{
		return layers();
	}

	public Projection getProjection()
	{
		return projection;
	}

	public int getLatitudeSpan()
	{
		return latitudeSpanE6();
	}

	public int getLongitudeSpan()
	{
		return longitudeSpanE6();
	}

	public static class LayoutParams extends PlainMapView.GeoLayoutParams<GeoPoint>
	{
		public LayoutParams(int width, int height, GeoPoint point, int alignment)
		{
			super(width, height, point, alignment);
		}
	}
}
