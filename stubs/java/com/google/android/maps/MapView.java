// Stand-in for the map add-on: a plain map without tiles (see stubmap.PlainMapView) with its overlays,
// controller and projection. Spans are in microdegrees.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import stubmap.PlainMapView;

import java.util.ArrayList;
import java.util.List;

public class MapView extends PlainMapView
{
	private final List<Overlay> overlays = new ArrayList<Overlay>();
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
		return overlays;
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

	@Override
	protected void drawLayers(Canvas canvas)
	{
		for (Overlay overlay : overlays)
		{
			overlay.draw(canvas, this);
		}
	}

	@Override
	protected void tapLayers(float x, float y)
	{
		List<Overlay> layers = new ArrayList<Overlay>(overlays);
		for (int i = layers.size() - 1; i >= 0; i--)
		{
			if (layers.get(i).onTap(x, y, this))
			{
				return;
			}
		}
	}

	public static class LayoutParams extends PlainMapView.GeoLayoutParams<GeoPoint>
	{
		public LayoutParams(int width, int height, GeoPoint point, int alignment)
		{
			super(width, height, point, alignment);
		}
	}
}
