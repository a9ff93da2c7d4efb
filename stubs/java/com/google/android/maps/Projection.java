// Stand-in for the map add-on: turns pixels of its MapView into points; safe off the main thread.
package com.google.android.maps;

public class Projection
{
	private final MapView mapView;

	Projection(MapView mapView)
	{
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y)
	{
		return new GeoPoint(mapView.latitudeAt(y), mapView.longitudeAt(x));
	}
}
