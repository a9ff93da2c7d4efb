// Shared by the two map stand-ins: a map view without tiles. It keeps a centre and a zoom level,
// maps pixels to points linearly around the centre (360 / (256 * 2^zoom) degrees a pixel), draws
// its layers over a plain background, moves with a dragging finger, passes taps to its layers and
// places each child at its point.
package stubmap;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PlainMapView<L extends Layer> extends ViewGroup
{
	private static final int BACKGROUND = 0xFFE6E2D6;

	// Written on the main thread, read also from timer and worker threads.
	private volatile int centerLatE6 = 0;
	private volatile int centerLngE6 = 0;
	private volatile int zoom = 12;
	private volatile int viewWidth = 0;
	private volatile int viewHeight = 0;

	private final List<L> layers = new ArrayList<L>();
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging = false;

	public PlainMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected List<L> layers()
	{
		return layers;
	}

	/**
	 * Google's map add-on uses the Mercator projection, where this scale holds for longitude
	 * everywhere but a degree of latitude spans more pixels the farther it lies from the equator.
	 * Here latitude gets the same scale as longitude, so away from the equator the latitude spans
	 * and the vertical pixel positions differ from a real map's.
	 */
	private double degreesPerPixel()
	{
		return 360.0 / (256 * Math.pow(2, zoom));
	}

	public void moveTo(GeoPosition point)
	{
		if (point == null)
		{
			return;
		}
		centerLatE6 = point.getLatitudeE6();
		centerLngE6 = point.getLongitudeE6();
		requestLayout();
		invalidate();
	}

	public void zoomTo(int level)
	{
		zoom = Math.max(1, Math.min(21, level));
		requestLayout();
		invalidate();
	}

	public int latitudeAt(int y)
	{
		return (int) Math.round(centerLatE6 - (y - viewHeight / 2.0) * degreesPerPixel() * 1E6);
	}

	public int longitudeAt(int x)
	{
		return (int) Math.round(centerLngE6 + (x - viewWidth / 2.0) * degreesPerPixel() * 1E6);
	}

	public int latitudeSpanE6()
	{
		return (int) Math.round(viewHeight * degreesPerPixel() * 1E6);
	}

	public int longitudeSpanE6()
	{
		return (int) Math.round(viewWidth * degreesPerPixel() * 1E6);
	}

	public float pixelX(GeoPosition point)
	{
		return (float) (viewWidth / 2.0 + (point.getLongitudeE6() - centerLngE6) / 1E6 / degreesPerPixel());
	}

	public float pixelY(GeoPosition point)
	{
		return (float) (viewHeight / 2.0 - (point.getLatitudeE6() - centerLatE6) / 1E6 / degreesPerPixel());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
			{
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// A child without a point keeps 0,0 here, and its x and y offsets are ignored. In the
			// add-on, view-mode layout params instead place such a child at its x and y pixels.
			int left = 0;
			int top = 0;
			if (child.getLayoutParams() instanceof GeoLayoutParams)
			{
				GeoLayoutParams<?> params = (GeoLayoutParams<?>) child.getLayoutParams();
				if (params.point != null)
				{
					left = Math.round(pixelX(params.point)) + params.x;
					top = Math.round(pixelY(params.point)) + params.y;
					switch (params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK)
					{
					case Gravity.CENTER_HORIZONTAL:
						left -= width / 2;
						break;
					case Gravity.RIGHT:
						left -= width;
						break;
					}
					switch (params.alignment & Gravity.VERTICAL_GRAVITY_MASK)
					{
					case Gravity.CENTER_VERTICAL:
						top -= height / 2;
						break;
					case Gravity.BOTTOM:
						top -= height;
						break;
					}
				}
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(BACKGROUND);
		for (L layer : layers)
		{
			layer.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isClickable())
		{
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop)
			{
				dragging = true;
			}
			if (dragging)
			{
				double degrees = degreesPerPixel();
				centerLatE6 += (int) Math.round((y - lastY) * degrees * 1E6);
				centerLngE6 -= (int) Math.round((x - lastX) * degrees * 1E6);
				lastX = x;
				lastY = y;
				requestLayout();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging)
			{
				List<L> top = new ArrayList<L>(layers);
				for (int i = top.size() - 1; i >= 0; i--)
				{
					if (top.get(i).onTap(x, y, this))
					{
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Places a child at the pixel of its point, moved by x and y and aligned by the Gravity bits of
	 * alignment; a child without a point sits at the top-left.
	 */
	public static class GeoLayoutParams<P extends GeoPosition> extends ViewGroup.LayoutParams
	{
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public P point;
		public int x = 0;
		public int y = 0;
		public int alignment;

		public GeoLayoutParams(int width, int height, P point, int alignment)
		{
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
