// Shared by the two map stand-ins: a layer drawn over the map, which may take taps.
package stubmap;

import android.graphics.Canvas;

public interface Layer
{
	void draw(Canvas canvas, PlainMapView<?> view);

	/** Returns true when the tap was taken, so lower layers don't see it. */
	boolean onTap(float x, float y, PlainMapView<?> view);
}
