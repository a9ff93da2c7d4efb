// Shared by the two map stand-ins: the items of a marker layer, drawn with the marker standing on
// each item's point, and the item a tap lands on.
package stubmap;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemMarkers<I extends PinnedItem>
{
	private final Drawable marker;
	private final List<I> items = new ArrayList<I>();
	private I focus = null;

	public ItemMarkers(Drawable marker)
	{
		this.marker = marker;
	}

	public static Drawable boundCenterBottom(Drawable marker)
	{
		int width = marker.getIntrinsicWidth();
		marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
		return marker;
	}

	public void clear()
	{
		items.clear();
	}

	public void add(I item)
	{
		items.add(item);
	}

	public I getFocus()
	{
		return focus;
	}

	public void draw(Canvas canvas, PlainMapView<?> view)
	{
		for (I item : items)
		{
			canvas.save();
			canvas.translate(view.pixelX(item.getPoint()), view.pixelY(item.getPoint()));
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Focuses the topmost item whose marker covers (x, y), or none. Returns false when nothing
	 * was hit and nothing had focus, so there is no change to report.
	 */
	public boolean tap(float x, float y, PlainMapView<?> view)
	{
		I hit = null;
		Rect bounds = marker.getBounds();
		for (int i = items.size() - 1; i >= 0 && hit == null; i--)
		{
			float dx = x - view.pixelX(items.get(i).getPoint());
			float dy = y - view.pixelY(items.get(i).getPoint());
			if (dx >= bounds.left && dx <= bounds.right && dy >= bounds.top && dy <= bounds.bottom)
			{
				hit = items.get(i);
			}
		}
		if (hit == null && focus == null)
		{
			return false;
		}
		focus = hit;
		return true;
	}
}
