// Shared by the two map stand-ins: the device's last known fix, from GPS or else the network.
package stubmap;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LastFix
{
	private LastFix()
	{
	}

	public static Location of(Context context)
	{
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null)
		{
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return fix;
	}
}
