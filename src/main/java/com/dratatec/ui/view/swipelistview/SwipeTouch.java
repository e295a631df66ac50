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
 * swipelist_backview) under a front view (id swipelist_frontview); a horizontal drag moves the
 * front and, when let go past half way, leaves it open so that offsetLeft pixels of it still
 * show and the uncovered part of the back view can be used. Rows without a front view do not
 * swipe.
 */
class SwipeTouch {

	/** What the list does with an event: pass it on, keep it, or start a swipe with it. */
	static final int PASS = 0;
	static final int CONSUMED = 1;
	static final int START = 2;

	private static final int MODE_NONE = 0;
	private static final int MODE_BOTH = 1;
	private static final int MODE_RIGHT = 2;
	private static final int ACTION_REVEAL = 0;

	private final ListView mList;
	private BaseSwipeListViewListener mListener = null;
	private int mSwipeMode = MODE_BOTH;
	private int mSwipeActionLeft = ACTION_REVEAL;
	private float mOffsetLeft = 0;
	private long mAnimationTime;
	private boolean isOpenOnLongPress = false;
	private int mTouchSlop;

	/** Open rows (list positions) and the side each was opened to: true for right. */
	private Set<Integer> mOpened = new HashSet<Integer>();
	private Set<Integer> mOpenedRight = new HashSet<Integer>();
	private Set<View> mAnimating = new HashSet<View>();

	private float mDownX;
	private float mDownY;
	private int mDownPosition = ListView.INVALID_POSITION;
	private View mFrontView = null;
	private boolean isSwiping = false;
	private boolean isScrolling = false;
	private boolean isLongPressed = false;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			if (mFrontView != null && !isSwiping && !isScrolling) {
				isLongPressed = true;
				openAnimate(mDownPosition, false);
			}
		}
	};

	private final View.OnClickListener mFrontClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = mList.getPositionForView(v);
			if (position == ListView.INVALID_POSITION || isLongPressed) {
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

	/** 0 none, 1 both sides, 2 right only, 3 left only. */
	void setSwipeMode(int mode) {
		mSwipeMode = mode;
	}

	/** 0 opens the row on a left swipe; any other value dismisses it. */
	void setSwipeActionLeft(int action) {
		mSwipeActionLeft = action;
	}

	void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/** 0 keeps the system's short animation time. */
	void setAnimationTime(long time) {
		mAnimationTime = time > 0 ? time : mList.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	void setSwipeOpenOnLongPress(boolean open) {
		isOpenOnLongPress = open;
	}

	private View rowAt(int position) {
		return mList.getChildAt(position - mList.getFirstVisiblePosition());
	}

	private static View frontOf(View row) {
		return row == null ? null : row.findViewById(R.id.swipelist_frontview);
	}

	private static View backOf(View row) {
		return row == null ? null : row.findViewById(R.id.swipelist_backview);
	}

	/** How far the front moves when the row opens; negative to the left. */
	private float openDistance(boolean toRight) {
		float distance = mList.getWidth() - mOffsetLeft;
		return toRight ? distance : -distance;
	}

	private boolean mayMove(boolean toRight) {
		if (mSwipeMode == MODE_NONE) {
			return false;
		}
		return mSwipeMode == MODE_BOTH || (mSwipeMode == MODE_RIGHT) == toRight;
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
			isLongPressed = false;
			mDownPosition = mList.pointToPosition((int) mDownX, (int) mDownY);
			View row = mDownPosition == ListView.INVALID_POSITION ? null : rowAt(mDownPosition);
			mFrontView = frontOf(row);
			if (mFrontView != null) {
				if (mFrontView.getTag(R.id.swipelist_frontview) == null) {
					// Set before the list hands the event on, so the tap reaches this listener.
					mFrontView.setOnClickListener(mFrontClick);
					mFrontView.setTag(R.id.swipelist_frontview, Boolean.TRUE);
				}
				if (isOpenOnLongPress && !mOpened.contains(mDownPosition)) {
					mList.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
				}
			}
			// A touch on another row first closes the open ones.
			if (!mOpened.isEmpty() && !mOpened.contains(mDownPosition)) {
				closeOpenedItems();
			}
			return PASS;
		case MotionEvent.ACTION_MOVE:
			if (isSwiping) {
				moveFront(ev.getX() - mDownX);
				return CONSUMED;
			}
			if (mFrontView == null || isScrolling) {
				return PASS;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
				isScrolling = true;
				mList.removeCallbacks(mLongPress);
				return PASS;
			}
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mList.removeCallbacks(mLongPress);
				boolean opened = mOpened.contains(mDownPosition);
				boolean toRight = dx > 0;
				// An open row may be dragged back towards closed; a closed one opens to an allowed side.
				boolean allowed = opened ? toRight != mOpenedRight.contains(mDownPosition) : mayMove(toRight);
				if (!allowed) {
					return PASS;
				}
				isSwiping = true;
				mDownX = ev.getX();
				View back = backOf(rowAt(mDownPosition));
				if (back != null) {
					back.setVisibility(View.VISIBLE);
				}
				return START;
			}
			return PASS;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mList.removeCallbacks(mLongPress);
			if (isSwiping) {
				isSwiping = false;
				settle();
				return CONSUMED;
			}
			return PASS;
		}
		return isSwiping ? CONSUMED : PASS;
	}

	/** Moves the front by the drag since the swipe began, within closed and open. */
	private void moveFront(float dx) {
		boolean opened = mOpened.contains(mDownPosition);
		boolean right = opened ? mOpenedRight.contains(mDownPosition) : dx > 0;
		float start = opened ? openDistance(right) : 0;
		// A closed row does not move towards a side it may not open to.
		float x = opened || mayMove(right) ? start + dx : 0;
		float open = openDistance(right);
		x = open < 0 ? Math.max(open, Math.min(0, x)) : Math.min(open, Math.max(0, x));
		mFrontView.setTranslationX(x);
	}

	/** After a swipe: the row opens (or goes) when moved more than half way, else it closes. */
	private void settle() {
		float x = mFrontView.getTranslationX();
		boolean right = x > 0;
		boolean farEnough = x != 0 && Math.abs(x) > Math.abs(openDistance(right)) / 2;
		if (!farEnough) {
			closeAnimate(mDownPosition);
		} else if (!right && mSwipeActionLeft != ACTION_REVEAL) {
			dismissAt(mDownPosition);
		} else {
			openAnimate(mDownPosition, right);
		}
	}

	private void openAnimate(final int position, final boolean toRight) {
		View front = frontOf(rowAt(position));
		View back = backOf(rowAt(position));
		if (front == null) {
			return;
		}
		if (back != null) {
			back.setVisibility(View.VISIBLE);
		}
		boolean wasOpen = mOpened.contains(position);
		mOpened.add(position);
		if (toRight) {
			mOpenedRight.add(position);
		} else {
			mOpenedRight.remove(position);
		}
		slide(front, openDistance(toRight));
		if (!wasOpen && mListener != null) {
			mListener.onOpened(position, toRight);
		}
	}

	/** Closes the row at a list position. */
	void closeAnimate(int position) {
		View front = frontOf(rowAt(position));
		if (front != null) {
			slide(front, 0);
		}
		if (mOpened.remove(position)) {
			boolean fromRight = mOpenedRight.remove(position);
			if (mListener != null) {
				mListener.onClosed(position, fromRight);
			}
		}
	}

	void resetItems() {
		mOpened.clear();
		mOpenedRight.clear();
	}

	void closeOpenedItems() {
		for (Integer position : new HashSet<Integer>(mOpened)) {
			closeAnimate(position);
		}
	}

	private void slide(final View front, float to) {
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
		final int adapterPosition = position - mList.getHeaderViewsCount();
		final View row = rowAt(position);
		if (row == null) {
			afterDismiss(position, adapterPosition);
			return;
		}
		final ViewGroup.LayoutParams params = row.getLayoutParams();
		final int originalHeight = params.height;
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
		Set<Integer> openedRight = new HashSet<Integer>();
		for (Integer p : mOpened) {
			if (p != position) {
				opened.add(p > position ? p - 1 : p);
				if (mOpenedRight.contains(p)) {
					openedRight.add(p > position ? p - 1 : p);
				}
			}
		}
		mOpened = opened;
		mOpenedRight = openedRight;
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
			if (front == null || mAnimating.contains(front) || (isSwiping && front == mFrontView)) {
				continue;
			}
			int position = first + i;
			front.setTranslationX(mOpened.contains(position) ? openDistance(mOpenedRight.contains(position)) : 0);
		}
	}
}
