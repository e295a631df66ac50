/*
 * A LinearLayout subclass that adds no behaviour. Its two constructors let it be built in code or
 * inflated from layout XML, where LinearLayout's orientation defaults to horizontal.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row view an order bean (DishOrderBean) keeps for its list row: a horizontal row whose
 * trailing views slide in from the right. The order list now slides its rows with
 * SwipeRefreListView, so nothing builds this row.
 */
public class SlideView extends LinearLayout {

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
