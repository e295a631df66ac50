/*
 * Joins DragListView's pull-down refresh and load-more footer with row swiping. Every touch event
 * goes to a SwipeTouch first, and its answer decides whether the list still sees the event. After
 * each layout SwipeTouch puts the fronts of reused row views back where their new positions say.
 * The public methods that take positions add getHeaderViewsCount(), so SwipeTouch only ever works
 * in list positions.
 */
package com.dratatec.ui.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dratatec.ui.view.DragListView;

/**
 * DragListView (pull-down refresh, load-more footer) whose rows also swipe aside like
 * SwipeListView's. Front-view taps report list positions, which count DragListView's header
 * row; closeAnimate and dismiss take adapter positions.
 */
public class SwipeRefreListView extends DragListView {

	private SwipeTouch mSwipe;

	public SwipeRefreListView(Context context) {
		this(context, null);
	}

	public SwipeRefreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// There is one SwipeTouch per list, and it holds the open rows and the gesture in
		// progress.
		mSwipe = new SwipeTouch(this);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mSwipe.setListener(listener);
	}

	/** Only 3, rows swipe to the left only, is supported. */
	public void setSwipeMode(int mode) {
	}

	/** Only 0, a left swipe opens the row, is supported. */
	public void setSwipeActionLeft(int action) {
	}

	/** Pixels of the front view that stay in view while a row is open. */
	public void setOffsetLeft(float offsetLeft) {
		mSwipe.setOffsetLeft(offsetLeft);
	}

	/** Only 0, the system's short animation time, is supported. */
	public void setAnimationTime(long animationTime) {
	}

	/** Only false is supported: a long press does not open a row. */
	public void setSwipeOpenOnLongPress(boolean open) {
	}

	public void closeOpenedItems() {
		mSwipe.closeOpenedItems();
	}

	/** Closes the row at an adapter position. */
	public void closeAnimate(int position) {
		// With one header row, adapter position 2 becomes list position 3, which is the position
		// SwipeTouch turns into a child index.
		mSwipe.closeAnimate(position + getHeaderViewsCount());
	}

	/** Animates the row at an adapter position away and then calls onDismiss. */
	public void dismiss(int position) {
		mSwipe.dismissAt(position + getHeaderViewsCount());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// SwipeTouch sees each event before the list does, so it can take a gesture over partway
		// through.
		int result = mSwipe.onTouch(ev);
		if (result == SwipeTouch.START) {
			// The row's children and the list stop handling this gesture, and the pull-down and
			// load-more tracking ends as if the finger had been lifted.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			doActionUp(ev);
			doActionUp_B(ev);
		}
		// PASS hands the event to the list as usual. START and CONSUMED keep it from the list and
		// report it handled, so the later MOVE and UP events of a swipe never reach the row's
		// children.
		return result != SwipeTouch.PASS || super.dispatchTouchEvent(ev);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// This runs after the children are placed, because only then does the list know which
		// position each reused row view shows.
		mSwipe.afterLayout();
	}
}
