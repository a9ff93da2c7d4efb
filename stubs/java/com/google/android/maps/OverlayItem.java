// Stand-in for the map add-on: an item of a marker layer, with its point, title and snippet.
package com.google.android.maps;

import stubmap.PinnedItem;

public class OverlayItem implements PinnedItem
{
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint()
	{
		return point;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSnippet()
	{
		return snippet;
	}
}
