/*
 * Stacks two frames, mBehind for the menu under mAbove for the content, and slides mAbove by a
 * translation set in setOffset, which also redraws the menu so its transform and fade follow.
 * showMenu, toggle and touch all end in slideTo, which jumps or animates mOffset. onLayout
 * reapplies the target offset whenever no animation or drag is running. isMenuShowing is the
 * wanted state and isReportedOpen the one last told to listeners, so each open or close is
 * reported once, after the content comes to rest.
 */
package com.dratatec.ui.view.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu on the left behind the whole window. attachToActivity moves the window's content into
 * this view; opening slides the content to the right until only the behind offset of it still
 * shows, and the menu is drawn through the canvas transformer and darkened by the fade degree
 * while it is not fully open. The content is dragged from its left edge (touch mode 0, margin),
 * and while the menu is open a tap on the content closes it.
 */
public class SlidingMenu extends FrameLayout {

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/** Width of the left edge of the content that starts a drag in margin mode, in dp. */
	private static final int MARGIN_DP = 32;
	private static final int ANIMATION_TIME = 250;

	private FrameLayout mBehind;
	private FrameLayout mAbove;
	private CanvasTransformer mTransformer = null;
	private OnOpenedListener mOpenedListener = null;
	private OnClosedListener mClosedListener = null;
	/**
	 * Pixels of content still in view when the menu is open. The menu frame is measured this much
	 * narrower than the view.
	 */
	private int mBehindOffset = 0;
	/**
	 * 0 means no darkening; at 1, a barely opened menu is almost black.
	 */
	private float mFadeDegree = 0;
	/** How far the content is slid right now, 0 when closed and getMenuWidth() when open. */
	private float mOffset = 0;
	private boolean isMenuShowing = false;
	private boolean isReportedOpen = false;
	/**
	 * The running slide, or null. Every new slide or drag cancels it first.
	 */
	private ValueAnimator mAnimator = null;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The offset when the drag began; each move adds the finger's travel to it.
	 */
	private float mStartOffset;
	private boolean isDragging = false;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				float percentOpen = getPercentOpen();
				// Saved and restored around the children so the transformer affects only the
				// menu's views, while the fade is drawn untransformed over the whole frame.
				canvas.save();
				if (mTransformer != null) {
					mTransformer.transformCanvas(canvas, percentOpen);
				}
				super.dispatchDraw(canvas);
				canvas.restore();
				// With fade 0.35 and the menu half open, 0.35 * 0.5 * 255 = 44.6, cast to 44. A
				// fully open menu gives 0 and no overlay.
				int alpha = (int) (mFadeDegree * (1 - percentOpen) * 255);
				if (alpha > 0) {
					canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				}
			}
		};
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
	}

	/**
	 * How much of the content stays in view while the menu is open.
	 */
	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		requestLayout();
	}

	/**
	 * Only 0, the menu on the left, is supported.
	 */
	public void setMode(int mode) {
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Only 0, a drag from the content's left edge opens the menu, is supported.
	 */
	public void setTouchModeAbove(int mode) {
	}

	/**
	 * Puts this menu in the window in place of the activity's content, which becomes the part
	 * that slides. Only 0, the whole window, is supported.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		// The theme's window background resource, or 0 when it has none.
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// A view that has a parent cannot be added to another, so the content is detached from the
		// decor first.
		decor.removeView(decorChild);
		// The content must hide the menu while it is closed.
		if (decorChild.getBackground() == null) {
			decorChild.setBackgroundResource(background);
		}
		mAbove.addView(decorChild);
		// Index 0 keeps this view below any other children of the decor view.
		decor.addView(this, 0);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showMenu(boolean animate) {
		isMenuShowing = true;
		slideTo(getMenuWidth(), animate);
	}

	private void showContent(boolean animate) {
		isMenuShowing = false;
		slideTo(0, animate);
	}

	public void toggle() {
		if (isMenuShowing) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	private int getMenuWidth() {
		// For example, width 1080 and offset 200 give a menu 880 wide. An offset wider than the
		// view gives 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float getPercentOpen() {
		int width = getMenuWidth();
		// Before the first layout the width is 0, so 0 is returned rather than dividing by zero.
		return width == 0 ? 0 : mOffset / width;
	}

	private void setOffset(float offset) {
		mOffset = offset;
		mAbove.setTranslationX(offset);
		mBehind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		mBehind.invalidate();
	}

	private void slideTo(float target, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Without a width there is nothing to animate over, so the offset is set at once.
		if (!animate || getWidth() == 0) {
			setOffset(target);
			// Before the first layout the state is only told once onLayout has settled it.
			if (getWidth() != 0) {
				reportState();
			}
			return;
		}
		// Starting from the current offset lets a reversed slide continue from where the last one
		// stopped.
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(ANIMATION_TIME);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean isCancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				isCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled slide was replaced by a newer slide or a drag, so it must not clear
				// mAnimator or report.
				if (!isCancelled) {
					mAnimator = null;
					reportState();
				}
			}
		});
		mAnimator.start();
	}

	/**
	 * Tells the listeners when the menu has come to rest in the other state than last told.
	 */
	private void reportState() {
		// Only a change is told, so repeated layouts or slides to the same state call no listener.
		if (isMenuShowing != isReportedOpen) {
			isReportedOpen = isMenuShowing;
			if (isMenuShowing && mOpenedListener != null) {
				mOpenedListener.onOpened();
			} else if (!isMenuShowing && mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), mBehind.getMeasuredHeight());
		mAbove.layout(0, 0, mAbove.getMeasuredWidth(), mAbove.getMeasuredHeight());
		// Skipped during an animation or a drag, where the offset is already being driven.
		if (mAnimator == null && !isDragging) {
			// A state asked for before the first layout, or a new size, takes effect here.
			setOffset(isMenuShowing ? getMenuWidth() : 0);
			reportState();
		}
	}

	/**
	 * Whether a horizontal drag that started at mDownX may move the content.
	 */
	private boolean canDragFrom(float x) {
		if (isMenuShowing) {
			// With the menu open, only the strip of content still showing can be dragged.
			return x >= mOffset;
		}
		// When the menu is closed, the drag must start within the left margin: 32 dp is 96 px at
		// density 3.
		return x <= MARGIN_DP * getResources().getDisplayMetrics().density;
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// The move must pass the slop and be more horizontal than vertical, so vertical scrolls
		// inside the content are left alone.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && canDragFrom(mDownX)) {
			isDragging = true;
			mStartOffset = mOffset;
			// Resetting mDownX to the current point starts the drag from here, without a jump by
			// the slop.
			mDownX = ev.getX();
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
		}
		return isDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			isDragging = false;
			// While the menu is open the content only answers to this view.
			return isMenuShowing && mDownX >= mOffset;
		case MotionEvent.ACTION_MOVE:
			return startDragIfMoved(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			isDragging = false;
			// Returning false for other downs lets the touch go elsewhere, so the later events of
			// that gesture do not come here.
			return canDragFrom(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (isDragging || startDragIfMoved(ev)) {
				// The content follows the finger from mStartOffset, clamped to 0 to
				// getMenuWidth(). Starting closed, a 300 px move gives offset 300.
				float offset = mStartOffset + ev.getX() - mDownX;
				setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				isDragging = false;
				// Released past halfway the menu opens, otherwise it closes. With width 880 the
				// boundary is 440, using integer division.
				if (mOffset > getMenuWidth() / 2) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (isMenuShowing && ev.getX() >= mOffset) {
				showContent(true);
			}
			return true;
		}
		return false;
	}
}
