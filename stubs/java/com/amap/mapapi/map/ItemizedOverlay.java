// Stand-in for the map SDK: a layer of items, each drawn with the marker on its point; a tap on a
// marker focuses its item, a tap beside every marker clears the focus, and the focus listener hears
// of both.
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.OverlayItem;

import stubmap.ItemMarkers;
import stubmap.PlainMapView;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final ItemMarkers<Item> markers;
	private OnFocusChangeListener listener = null;

	public ItemizedOverlay(Drawable defaultMarker)
	{
		markers = new ItemMarkers<Item>(defaultMarker);
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected static Drawable boundCenterBottom(Drawable marker)
	{
		return ItemMarkers.boundCenterBottom(marker);
	}

	protected final void populate()
	{
		markers.clear();
		for (int i = 0; i < size(); i++)
		{
			markers.add(createItem(i));
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void draw(Canvas canvas, PlainMapView<?> view)
	{
		markers.draw(canvas, view);
	}

	@Override
	public boolean onTap(float x, float y, PlainMapView<?> view)
	{
		if (!markers.tap(x, y, view))
		{
			return false;
		}
		if (listener != null)
		{
			listener.onFocusChanged(this, markers.getFocus());
		}
		return markers.getFocus() != null;
	}

	public interface OnFocusChangeListener
	{
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}
}
