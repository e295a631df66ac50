/*
 * In Tablet mode, every scroll step rotates the pages at position and position + 1 around their Y
 * axis, finding each page's view through the object the adapter registered; Standard leaves
 * scrolling untouched.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that turns its pages while they are swiped. The adapter registers each page with
 * setObjectForPosition, so the two pages on screen can be found by position.
 * Tablet: the pages turn about their vertical centre line like the sides of a box.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet
	}

	/** Largest turn, in degrees, of a page that is swiped off. */
	private static final float ROT_MAX = 30.0f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	/**
	 * Entries are replaced per position but never removed; an object whose view is gone just
	 * yields null from findViewFromObject.
	 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * The child view that holds the page registered for position, or null.
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		PagerAdapter a = getAdapter();
		if (o == null || a == null) {
			return null;
		}
		// Scans the current children and asks the adapter which one belongs to the object.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.Tablet) {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			// offset runs 0 to 1 while the left page goes off and the right page comes in.
			turn(left, offset == 0 ? 0 : ROT_MAX * offset);
			turn(right, offset == 0 ? 0 : -ROT_MAX * (1 - offset));
		}
		// Called after turning the pages, so ViewPager's own scroll handling and listeners still
		// run.
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void turn(View page, float degrees) {
		if (page == null) {
			return;
		}
		// The pivot is at the page centre, so each page turns about its vertical middle.
		page.setPivotX(page.getMeasuredWidth() * 0.5f);
		page.setPivotY(page.getMeasuredHeight() * 0.5f);
		page.setRotationY(degrees);
	}
}
