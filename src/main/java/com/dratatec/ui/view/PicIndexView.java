/*
 * Draws a centred row of filled circles sized from the view's height. Each setter stores its value
 * and invalidates, and onDraw recomputes every position from scratch, so the setters may be called
 * in any order.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dratatec.cantinbooking.R;

/**
 * Page dots: one dot per page in a centred row, the current page's dot highlighted. The current
 * page is kept while the view is hidden.
 */
public class PicIndexView extends View {

	private int mTotalPage = 0;
	private int mCurrentPage = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PicIndexView(Context context) {
		super(context);
	}

	public PicIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
		invalidate();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero or negative total draws nothing. A current page outside 0 to total - 1 leaves
		// every dot in the other colour.
		if (mTotalPage <= 0) {
			return;
		}
		// Each dot is two thirds of the height across, with a gap of one dot between dots.
		float radius = getHeight() / 3f;
		float step = radius * 4;
		// This is the centre of the first dot. For example, height 30, width 200 and 3 pages give
		// radius 10, step 40 and x = (200 - 80) / 2 = 60, so the centres fall at 60, 100 and 140.
		float x = (getWidth() - step * (mTotalPage - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < mTotalPage; i++) {
			mPaint.setColor(getResources().getColor(
					i == mCurrentPage ? R.color.pic_index_current : R.color.pic_index_other));
			canvas.drawCircle(x + i * step, y, radius, mPaint);
		}
	}
}
