/*
 * A FrameLayout subclass that adds no behaviour. With only the Context constructor, it can be
 * built in code but cannot be inflated from layout XML.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame around one pager page; the page is its first child, which is what a PagerAdapter's
 * isViewFromObject compares when a page is wrapped. The help pager wraps none of its pages, so
 * nothing builds this frame.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
