package com.dratatec.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame around one pager page that draws a thin outline over its edges. The page is its first
 * child, which is what a PagerAdapter's isViewFromObject compares when a page is wrapped.
 */
public class OutlineContainer extends FrameLayout {

	private Paint mOutlinePaint = new Paint();

	public OutlineContainer(Context context) {
		this(context, null);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float half = mOutlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mOutlinePaint);
	}
}
