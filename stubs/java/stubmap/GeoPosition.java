// Shared by the two map stand-ins: a point in microdegrees, as both kinds of GeoPoint give it.
package stubmap;

public interface GeoPosition
{
	int getLatitudeE6();

	int getLongitudeE6();
}
