// Stand-in for the map add-on: the device's position, taken from its last known GPS or network fix.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;

import stubmap.LastFix;

public class MyLocationOverlay extends Overlay
{
	private final Context context;

	public MyLocationOverlay(Context context, MapView mapView)
	{
		this.context = context;
	}

	public boolean enableMyLocation()
	{
		return true;
	}

	/** The fix is read when asked for, so there are no updates to stop. */
	public void disableMyLocation()
	{
	}

	/** Returns null while there is no fix. */
	public GeoPoint getMyLocation()
	{
		Location fix = LastFix.of(context);
		if (fix == null)
		{
			return null;
		}
		return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
	}
}
