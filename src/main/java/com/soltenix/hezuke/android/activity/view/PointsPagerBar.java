/*
 * Draws a centred row of mCount equal dots and colours the one at mIndex with the highlight
 * colour. setCount and setIndex repaint only when the value changes. The colour setters don't
 * repaint, so a new colour shows at the next draw.
 */
package com.soltenix.hezuke.android.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PointsPagerBar extends View {
	
	private int mHighLightColor = 0xffffffff;
	private int mNormalColor = 0xff444444;
	private int mGap = 10;
	private int mIndex;
	private int mCount;
	private Paint mPaint;
	
	public PointsPagerBar(Context context) {
		super(context);
		initPointsPagerBar();
	}
	
	public PointsPagerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initPointsPagerBar();
	}
	
	public PointsPagerBar(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initPointsPagerBar() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	
	public void setCount(int count) {
		if (mCount != count) {
		mCount = count;
		postInvalidate();
		}
	}
	
	
	public void setIndex(int index) {
		if (mIndex != index) {
		mIndex = index;
		postInvalidate();
		}
	}
	
	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}
	
	public void setNormalColor(int color) {
		mNormalColor = color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn when there are no dots or the index falls outside 0 to count-1.
		if(mCount <= 0 || mIndex <= -1 || mIndex >= mCount) return;
		float w = getWidth();
		float h = getHeight();
		float r;
		// The radius is a tenth of the view height, so a height of 40 gives r = 4.
		r = h*0.8f/8.0f;
		float x = w/2.0f;
		float y = h/2.0f;
		// The first dot sits count-1 radii and half the gaps left of the centre. With w=200, r=4,
		// gap 10 and 3 dots: 100-8-10=82, so dots sit at 82, 100 and 118.
		float offset = x - ((float)(mCount - 1))*r - mGap*(mCount - 1)/2;
		for (int i = 0; i < mCount; ++i) {
			// Each dot sits one diameter plus one gap to the right of the previous one.
			float cx = offset + r*((float)i)*2.0f + i*mGap;
			float cy = y;
			if (mIndex == i) {
				mPaint.setColor(mHighLightColor);
			}
			else {
				mPaint.setColor(mNormalColor);
			}
			canvas.drawCircle(cx, cy, r, mPaint);
		}
	}

}
