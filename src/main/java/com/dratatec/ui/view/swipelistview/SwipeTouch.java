/*
 * Follows one touch gesture at a time over a ListView and turns a horizontal drag on a row's front
 * view into translationX, so the row opens or closes. The owning list calls onTouch with every
 * event before dispatching it, and afterLayout after each layout. The PASS, CONSUMED or START that
 * onTouch returns tells the list what to do with the event. Across calls, mOpened holds the list
 * positions of open rows, mAnimating holds fronts whose slide is still running, and the down
 * fields describe the current gesture.
 */
package com.dratatec.ui.view.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dratatec.cantinbooking.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The swiping shared by SwipeListView and SwipeRefreListView. Each row has a back view (id
 * swipelist_backview) under a front view (id swipelist_frontview); a drag to the left moves the
 * front and, when let go past half way, leaves it open so that offsetLeft pixels of it still
 * show and the uncovered part of the back view can be used. Rows without a front view do not
 * swipe. Both lists are only set up for this: left only, revealing, no long press, the system's
 * short animation time.
 */
class SwipeTouch {

	/** What the list does with an event: pass it on, keep it, or start a swipe with it. */
	static final int PASS = 0;
	static final int CONSUMED = 1;
	static final int START = 2;

	private final ListView mList;
	private BaseSwipeListViewListener mListener = null;
	private float mOffsetLeft = 0;
	/**
	 * Set once in the constructor from the platform's short animation time, and used both for
	 * slides and for the dismiss shrink.
	 */
	private long mAnimationTime;
	/**
	 * How far in pixels a finger must move before the gesture counts as a scroll or a swipe.
	 */
	private int mTouchSlop;

	/** Open rows (list positions). */
	private Set<Integer> mOpened = new HashSet<Integer>();
	/**
	 * Fronts with a slide still running. afterLayout leaves these alone so a layout pass does not
	 * jump them to the end of the slide.
	 */
	private Set<View> mAnimating = new HashSet<View>();

	/**
	 * When a swipe starts, mDownX is moved to the point where it started, so the front follows the
	 * finger without jumping by the slop.
	 */
	private float mDownX;
	private float mDownY;
	private int mDownPosition = ListView.INVALID_POSITION;
	private View mFrontView = null;
	/**
	 * isSwiping means this gesture moves a front. isScrolling means the gesture turned vertical,
	 * so no swipe can start until the next down.
	 */
	private boolean isSwiping = false;
	private boolean isScrolling = false;

	/**
	 * One click listener shared by every front. Tapping an open row closes it instead of reporting
	 * a click; tapping a closed row reports its list position.
	 */
	private final View.OnClickListener mFrontClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position is looked up at click time rather than stored, because the front's row
			// view may have been reused for another position.
			int position = mList.getPositionForView(v);
			if (position == ListView.INVALID_POSITION) {
				return;
			}
			if (mOpened.contains(position)) {
				closeAnimate(position);
			} else if (mListener != null) {
				mListener.onClickFrontView(position);
			}
		}
	};

	SwipeTouch(ListView list) {
		mList = list;
		mTouchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
		mAnimationTime = list.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	void setListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	private View rowAt(int position) {
		// The child index is the list position minus the first visible position; for example,
		// position 12 with 5 first visible is child 7. Positions off screen give null.
		return mList.getChildAt(position - mList.getFirstVisiblePosition());
	}

	private static View frontOf(View row) {
		return row == null ? null : row.findViewById(R.id.swipelist_frontview);
	}

	private static View backOf(View row) {
		return row == null ? null : row.findViewById(R.id.swipelist_backview);
	}

	/** How far the front moves when the row opens, negative: to the left. */
	private float openDistance() {
		// For example, a 720 px wide list with offsetLeft 120 gives -600: the front slides 600 px
		// left and 120 px of it stays in view.
		return mOffsetLeft - mList.getWidth();
	}

	/**
	 * Called with every touch event the list gets, before it dispatches it.
	 */
	int onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			isSwiping = false;
			isScrolling = false;
			// This is INVALID_POSITION when the touch lands below the last row.
			mDownPosition = mList.pointToPosition((int) mDownX, (int) mDownY);
			View row = mDownPosition == ListView.INVALID_POSITION ? null : rowAt(mDownPosition);
			mFrontView = frontOf(row);
			// The tag, stored under the front view's own id, marks fronts that already have the
			// listener, so each front view is set up only once.
			if (mFrontView != null && mFrontView.getTag(R.id.swipelist_frontview) == null) {
				// Set before the list hands the event on, so the tap reaches this listener.
				mFrontView.setOnClickListener(mFrontClick);
				mFrontView.setTag(R.id.swipelist_frontview, Boolean.TRUE);
			}
			// A touch on another row first closes the open ones.
			if (!mOpened.isEmpty() && !mOpened.contains(mDownPosition)) {
				closeOpenedItems();
			}
			return PASS;
		case MotionEvent.ACTION_MOVE:
			if (isSwiping) {
				// Once the swipe has started, every move is measured from the point where it
				// started.
				moveFront(ev.getX() - mDownX);
				return CONSUMED;
			}
			if (mFrontView == null || isScrolling) {
				return PASS;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// A vertical move wins ties (|dy| >= |dx|), and once a gesture is a scroll it stays
			// one until the finger lifts.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
				isScrolling = true;
				return PASS;
			}
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				// An open row may be dragged back towards closed; a closed one opens to the left.
				if ((dx > 0) != mOpened.contains(mDownPosition)) {
					return PASS;
				}
				isSwiping = true;
				// Resetting mDownX makes moveFront start from a drag of 0, so the front does not
				// jump by the slop distance.
				mDownX = ev.getX();
				View back = backOf(rowAt(mDownPosition));
				if (back != null) {
					back.setVisibility(View.VISIBLE);
				}
				// On START the list cancels the gesture for its children and stops passing the
				// events on.
				return START;
			}
			return PASS;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isSwiping) {
				isSwiping = false;
				settle();
				return CONSUMED;
			}
			return PASS;
		}
		// Other actions, such as a second pointer, follow the swipe state.
		return isSwiping ? CONSUMED : PASS;
	}

	/** Moves the front by the drag since the swipe began, within closed and open. */
	private void moveFront(float dx) {
		// An open row's drag starts from openDistance, so a drag to the right brings it back
		// toward 0. The result is clamped: with openDistance -600 and start 0, dx -700 gives -600
		// and dx +50 gives 0.
		float start = mOpened.contains(mDownPosition) ? openDistance() : 0;
		mFrontView.setTranslationX(Math.max(openDistance(), Math.min(0, start + dx)));
	}

	/** After a swipe: the row opens when moved more than half way, else it closes. */
	private void settle() {
		float x = mFrontView.getTranslationX();
		// Past half way means left of openDistance / 2. With -600, a front at -301 opens and a
		// front at -300 closes.
		if (x < openDistance() / 2) {
			openAnimate(mDownPosition);
		} else {
			closeAnimate(mDownPosition);
		}
	}

	private void openAnimate(final int position) {
		View front = frontOf(rowAt(position));
		View back = backOf(rowAt(position));
		if (front == null) {
			return;
		}
		if (back != null) {
			back.setVisibility(View.VISIBLE);
		}
		slide(front, openDistance());
		// Set.add returns false for a row that is already open, so onOpened fires once per
		// opening.
		if (mOpened.add(position) && mListener != null) {
			mListener.onOpened(position, false);
		}
	}

	/** Closes the row at a list position. */
	void closeAnimate(int position) {
		View front = frontOf(rowAt(position));
		if (front != null) {
			// When the row is off screen only the state changes, and afterLayout puts its front at
			// 0 when the row shows again.
			slide(front, 0);
		}
		// remove returns false for a row that was not open, so onClosed is not sent twice.
		if (mOpened.remove(position) && mListener != null) {
			mListener.onClosed(position, false);
		}
	}

	void resetItems() {
		// Forgets which rows are open without moving any front; the next layout puts the visible
		// fronts back at 0.
		mOpened.clear();
	}

	void closeOpenedItems() {
		// The loop iterates over a copy because closeAnimate removes entries from mOpened.
		for (Integer position : new HashSet<Integer>(mOpened)) {
			closeAnimate(position);
		}
	}

	private void slide(final View front, float to) {
		// afterLayout does not reposition this front until its slide ends.
		mAnimating.add(front);
		front.animate().translationX(to).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimating.remove(front);
			}
		});
	}

	/**
	 * Shrinks the row at a list position to nothing, then tells onDismiss its adapter position.
	 */
	void dismissAt(final int position) {
		// For example, list position 4 with one header view reports adapter position 3 to
		// onDismiss.
		final int adapterPosition = position - mList.getHeaderViewsCount();
		final View row = rowAt(position);
		if (row == null) {
			// An off-screen row is not animated; the state and the listener are updated at once.
			afterDismiss(position, adapterPosition);
			return;
		}
		final ViewGroup.LayoutParams params = row.getLayoutParams();
		final int originalHeight = params.height;
		// The height steps from the row's current height down to 1, and the layout height is set
		// on every frame so the rows below move up.
		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1);
		animator.setDuration(mAnimationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener is told first, and the row view gets its height and closed front
				// back after onDismiss returns.
				afterDismiss(position, adapterPosition);
				// The row view is used again for other rows, at its own height and closed.
				params.height = originalHeight;
				row.setLayoutParams(params);
				View front = frontOf(row);
				if (front != null) {
					front.animate().cancel();
					front.setTranslationX(0);
				}
			}
		});
		animator.start();
	}

	private void afterDismiss(int position, int adapterPosition) {
		// Open rows below the removed one move up by one.
		Set<Integer> opened = new HashSet<Integer>();
		for (Integer p : mOpened) {
			if (p != position) {
				opened.add(p > position ? p - 1 : p);
			}
		}
		mOpened = opened;
		if (mListener != null) {
			mListener.onDismiss(new int[] { adapterPosition });
		}
	}

	/**
	 * After a layout: row views are reused for other positions, so each front is put where its
	 * current position's state says, unless it is moving.
	 */
	void afterLayout() {
		int first = mList.getFirstVisiblePosition();
		for (int i = 0; i < mList.getChildCount(); i++) {
			View front = frontOf(mList.getChildAt(i));
			// Skips fronts whose slide is still running and the front under the finger.
			if (front == null || mAnimating.contains(front) || (isSwiping && front == mFrontView)) {
				continue;
			}
			int position = first + i;
			// The position comes from the child index, the reverse of rowAt.
			front.setTranslationX(mOpened.contains(position) ? openDistance() : 0);
		}
	}
}
