// Shared by the two map stand-ins: an item that stands on a point of the map.
package stubmap;

public interface PinnedItem
{
	GeoPosition getPoint();
}
