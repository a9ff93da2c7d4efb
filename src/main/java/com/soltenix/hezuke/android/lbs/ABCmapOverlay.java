/*
 * Keeps AMap overlay items in a list that the base class reads through size and createItem. Every
 * change calls populate so the map picks it up.
 */
package com.soltenix.hezuke.android.lbs;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;

import java.util.ArrayList;

/**
 * 地图上的标注层：每个标注以图标底部中点立在它的位置上
 */
public class ABCmapOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ABCmapOverlay(Drawable marker, Context context)
	{
		super(boundCenterBottom(marker));
	}

	public void addOverlay(OverlayItem item)
	{
		items.add(item);
		// Without populate, the base class would keep drawing the old item set.
		populate();
	}

	public void clearOverlay()
	{
		items.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return items.get(i);
	}

	@Override
	public int size()
	{
		return items.size();
	}
}
