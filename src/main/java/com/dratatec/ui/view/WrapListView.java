/*
 * Measures itself at the full height of all its rows, so an enclosing scroll view does the
 * scrolling instead of the list.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for lists inside a ScrollView.
 */
public class WrapListView extends ListView {

	public WrapListView(Context context) {
		super(context);
	}

	public WrapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Measure with an unbounded AT_MOST height so every item is laid out
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec holds is 30 bits, hence the shift by two.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The width spec is passed through unchanged; only the height limit is replaced.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
