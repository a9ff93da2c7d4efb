// Stand-in for the map SDK: moves and zooms its MapView; a null point leaves the map where it is.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point)
	{
		mapView.moveTo(point);
	}

	public void animateTo(GeoPoint point)
	{
		mapView.moveTo(point);
	}

	public void setZoom(int zoomLevel)
	{
		mapView.zoomTo(zoomLevel);
	}
}
