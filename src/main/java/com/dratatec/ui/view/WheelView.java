/*
 * A horizontal, non-cyclic picker. It builds one TextView per adapter item during measure and lays
 * them side by side. A Scroller driven by a GestureDetector scrolls them, and dispatchDraw
 * overlays the selected label on a bitmap highlight. Selection is held in currentItem plus mRect,
 * the selected child's bounds in content coordinates. Clicks, setCurrent and the first build keep
 * both in step, and clicks and setCurrent notify the onItemChange listener. On release, the scroll
 * is pulled back into the range 0 to maxWidth - visibleItems * itemWidth.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.utils.DLog;
import com.dratatec.utils.ELGlobals;

/**
 * 非循环滑动ListView
 * 
 */
public class WheelView extends ViewGroup {

	public static final float VELOCITY = 600.f;
	/** Scrolling duration */
	private static final int SCROLLING_DURATION = 600;

	/** Minimum delta for scrolling */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	/**
	 * mTouchState becomes SCROLLING in onScroll and returns to REST on the next down or on
	 * up/cancel. While it is SCROLLING, dispatchTouchEvent returns true without calling super, so
	 * children get no events and a drag never ends in a click.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private static final int PADDING = 10;

	private static final int DEF_VISIBLE_ITEMS = 5;

	// The layout attributes' defaults, for a wheel made in code
	private int VALUE_TEXT_COLOR = Color.WHITE;

	// Text settings
	private static int TEXT_SIZE = 16;
	/**
	 * Colour of every child label; the selected label drawn on top by drawBG uses VALUE_TEXT_COLOR
	 * instead.
	 */
	private int ITEMS_TEXT_COLOR = Color.BLACK;
	private boolean isScrollingPerformed;
	private int scrollingOffset;
	private static int ITEM_OFFSET = TEXT_SIZE / 4;

	/** Current adapter **/
	private WheelAdapter adapter = null;
	public int currentItem = 0;

	/**
	 * mWidth and mHeight take the spec size in every measure mode, so the view always sizes itself
	 * to exactly what the parent offers.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private int labelWidth = 0;
	/**
	 * Clamped to the item count when children are built, e.g. 5 requested with 3 items gives 3.
	 */
	private int visibleItems = DEF_VISIBLE_ITEMS;

	private int itemHeight = 0;
	private int itemWidth = 0;

	private int mTouchSlop = 0;
	/**
	 * Scroller X at the start of a drag; onScroll adds the finger's total travel to it.
	 */
	private int mLastX = 0;

	private Scroller mScroller = null;
	private VelocityTracker mVelocityTracker = null;

	boolean isCyclic = false;
	private int mTouchState = TOUCH_STATE_REST;
	private int mSelX = 0;
	private Paint mPaint;

	/**
	 * Null until a selection exists; drawBG draws nothing while it is null.
	 */
	private Rect mRect = null;
	private Drawable centerDrawable, background;

	private int mCurrPage = 0;
	private int vSpace = 8;
	private int hSpace = 16;
	private onItemChange mChangeListener = null;
	private GestureDetector mDetector = null;
	/**
	 * Total content width, count * itemWidth, e.g. 8 items of 100 px gives 800.
	 */
	private int maxWidth = 0;

	/**
	 * Constructor
	 */
	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	/**
	 * Constructor
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
		// Attributes are read by their position in the styleable array (0 background, 1 item
		// colour, 2 value colour, 3 centre drawable), so reordering the declared attributes
		// changes which value lands where.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.WheelView);
		VALUE_TEXT_COLOR = a.getColor(2, Color.WHITE);
		ITEMS_TEXT_COLOR = a.getColor(1, Color.BLACK);
		background = a.getDrawable(0);
		centerDrawable = a.getDrawable(3);
		a.recycle();
	}

	public void setOnItemChangeListener(onItemChange mListener) {
		this.mChangeListener = mListener;
	}

	/**
	 * Initializes class data
	 * 
	 * @param context
	 *            the context
	 */
	private void initData(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Fed from dispatchTouchEvent with every event before any other handling.
		mDetector = new GestureDetector(mGestureListener);
	}

	/**
	 * Gets wheel adapter
	 * 
	 * @return the adapter
	 */
	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets wheel adapter
	 * 
	 * @param adapter
	 *            the new wheel adapter
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The next measure builds the new adapter's items, its first one selected.
		currentItem = 0;
		// Emptying the children lets initLayout's child-count check pass on the next measure.
		removeAllViews();
		invalidate();
		requestLayout();
	}

	/**
	 * Set Wheelview's interpolator, forces a stop to the current scroll
	 * operation, and creates a new Scroller with the given interpolator.
	 * 
	 * @param interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		// The old animation is stopped because computeScroll reads only the new Scroller.
		mScroller.forceFinished(true);
		mScroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * Gets count of visible items
	 * 
	 * @return the count of visible items
	 */
	public int getVisibleItems() {
		return visibleItems;
	}

	/**
	 * Sets count of visible items
	 * 
	 * @param count
	 *            the new count of visible items
	 */
	public void setVisibleItems(int count) {
		// Only invalidates; itemWidth and the children are computed once per adapter, so a new
		// count takes effect after the next setAdapter.
		visibleItems = count;
		invalidate();
	}

	/**
	 * Gets current value
	 * 
	 * @return the current value
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Width and height must be known before initLayout, which sizes items from them; each
		// child then gets an exact itemWidth and the parent's height spec.
		measureWidth(widthMeasureSpec);
		measureHeight(heightMeasureSpec);
		initLayout();
		for (int i = 0; i < getChildCount(); i++) {
			View chidView = getChildAt(i);
			chidView.measure(
					MeasureSpec.makeMeasureSpec(itemWidth,
							MeasureSpec.EXACTLY), heightMeasureSpec);
		}
		setMeasuredDimension(mWidth, mHeight);

	}

	private void measureHeight(int heightMeasureSpec) {
		final int mode = MeasureSpec.getMode(heightMeasureSpec);
		switch (mode) {
		case MeasureSpec.AT_MOST:
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.EXACTLY:
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.UNSPECIFIED:
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		}
	}

	private void measureWidth(int widthMeasureSpec) {
		final int mode = MeasureSpec.getMode(widthMeasureSpec);
		final int specSize = MeasureSpec.getSize(widthMeasureSpec);
		switch (mode) {
		case MeasureSpec.AT_MOST:
			mWidth = specSize;
			break;
		case MeasureSpec.EXACTLY:
			mWidth = specSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			mWidth = specSize;
			break;
		}
	}

	/**
	 * Builds the children when an adapter is set and none exist yet (setAdapter drops the old
	 * ones). It runs from onMeasure so that mHeight is already known.
	 */
	private void initLayout() {
		if (getAdapter() == null || getChildCount() != 0) {
			return;
		}
		visibleItems = visibleItems <= adapter.getItemsCount() ? visibleItems
				: adapter.getItemsCount();
		setBackgroundDrawable(background);
		// Every child shares this width, so child i starts at i * itemWidth, which mRect relies
		// on.
		itemWidth = measureItemWidht();
		maxWidth = (getAdapter().getItemsCount()) * itemWidth;
		for (int i = 0; i < getAdapter().getItemsCount(); i++) {
			TextView v = new TextView(getContext());
			v.setId(i);
			v.setWidth(itemWidth);
			v.setHeight(mHeight);
			v.setSingleLine();
			v.setGravity(Gravity.CENTER);
			v.setTextSize(TEXT_SIZE);
			v.setText(adapter.getItem(i));
			v.setOnClickListener(listener);
			v.setTextColor(ITEMS_TEXT_COLOR);
			if (i == 0) {
				// The first child's own Paint is kept for text bounds and for the overlay; with an
				// empty adapter it stays unset, but then mRect also stays null and drawBG returns
				// early.
				mPaint = v.getPaint();
			}
			if (i == currentItem) {
				// The selection: the first item, or the one setCurrent chose before this build.
				mRect = new Rect(v.getId() * itemWidth, 0, v.getId()
						* itemWidth + itemWidth, mHeight);
			}
			addView(v);
		}
	}

	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a different item changes the selection; the listener receives this view's id
			// and the child's id, which is its item index.
			if (currentItem != v.getId()) {
				currentItem = v.getId();
				if (mChangeListener != null) {
					mChangeListener.onChange(getId(), currentItem);
				}
				mRect = new Rect(v.getId() * itemWidth, 0, v.getId()
						* itemWidth + itemWidth, mHeight);
				invalidate();
			}
		}
	};

	private int measureItemWidht() {
		int result = 0;
		int mMinItemWidth = getMinItemWidth();
		if (visibleItems > 0) {
			// Integer division splits the width evenly, e.g. 480 / 5 = 96. If the widest label
			// measures 120, itemWidth becomes 120 and fewer than five items fit on screen.
			result = Math.round(mWidth / visibleItems);
			// 当平分的情况下item宽度小于了最小宽度 则用最小宽度。
			if (result > mMinItemWidth) {

			} else {
				result = mMinItemWidth;
			}
		} else {
			result = mMinItemWidth;
		}
		return result;
	}

	private int getMinItemWidth() {
		int mMinItemWidth = 0;
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The text size is scaled by screenDensity so label widths are in pixels, comparable with
		// mWidth; null items are skipped.
		mPaint.setTextSize(TEXT_SIZE * ELGlobals.screenDensity);
		Rect mRect = new Rect();
		String str;
		for (int i = 0; i < getAdapter().getItemsCount(); i++) {
			str = getAdapter().getItem(i);
			if (str != null) {
				mPaint.getTextBounds(str, 0, str.length(), mRect);
				if (mRect.width() > mMinItemWidth) {
					mMinItemWidth = mRect.width();
				}
			}
		}
		return mMinItemWidth;
	}

	private Rect getTextRect(String item) {
		Rect mRect = new Rect();
		if (item != null) {
			// Needs mPaint from initLayout; a null item yields an empty rect.
			mPaint.getTextBounds(item, 0, item.length(), mRect);
		}
		return mRect;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the highlight and selected label cover that child's own
		// text.
		drawBG(canvas);
	}

	public void drawBG(Canvas canvas) {
		if (mRect == null || getAdapter() == null) {
			return;
		}
		Bitmap mBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_sl);
		Rect mTextRect = getTextRect(getAdapter().getItem(currentItem));
		// Example: mHeight 60 and text height 20 give margin 20, so the box spans 12 to 48. With
		// text width 40 and mRect.centerX() 150, it spans 114 to 186 after hSpace and vSpace
		// padding.
		int margin = Math.round((mHeight - mTextRect.height()) / 2);
		Rect mRt = new Rect(mRect.centerX() - Math.round(mTextRect.width() / 2)
				- hSpace, margin - vSpace, mRect.centerX()
				+ Math.round(mTextRect.width() / 2) + hSpace, mHeight - margin
				+ vSpace);
		// The canvas is already shifted by the scroll, so the content-coordinate box moves with
		// the children.
		canvas.drawBitmap(mBmp, null, mRt, mPaint);
		String mCurrValue = getAdapter().getItem(currentItem);
		Paint text = new Paint(mPaint);
		text.setColor(VALUE_TEXT_COLOR);
		int x = mRt.centerX() - Math.round(mTextRect.width() / 2);
		int y = mRt.centerY() + Math.round(mTextRect.height() / 2);
		if (mCurrValue != null) {
			canvas.drawText(mCurrValue, 0, mCurrValue.length(), x, y, text);
		}

		canvas.save();
	}

	/**
	 * Draws the selected label centred in mRect without the bitmap; the adapter must return a
	 * non-null string for currentItem.
	 */
	public void drawText(Canvas canvas) {
		if (mRect == null) {
			return;
		}
		Paint text = new Paint(mPaint);
		text.setColor(VALUE_TEXT_COLOR);
		String str = getAdapter().getItem(currentItem);
		Rect mTextRect = getTextRect(getAdapter().getItem(currentItem));
		int x = mRect.centerX() - mTextRect.width() / 2;
		int y = mRect.centerY() + mTextRect.height() / 2;
		canvas.drawText(str, 0, str.length(), x, y, text);
		canvas.save();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Visible children are placed left to right from x = 0, each as wide and tall as measured;
		// hidden or gone children take no space.
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() == View.VISIBLE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	public void computeScroll() {
		// While an animation runs, applies its X and requests another frame; it is also called
		// directly right after startScroll to jump there at once.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			int currentX = (int) ev.getX();
			mLastX = mScroller.getCurrX();
			// Bounce back when scrolled past either end
			if (mLastX < 0) {
				// A zero-distance scroll to 0, applied at once by computeScroll. Example: 8 items
				// of 100 px with 5 visible cap the scroll at 300.
				mScroller.startScroll(0, 0, 0, 0);
				computeScroll();
			} else if (mLastX > (maxWidth - visibleItems * itemWidth)) {
				mScroller.startScroll((maxWidth - visibleItems * itemWidth), 0,
						0, 0);
				computeScroll();
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mTouchState = TOUCH_STATE_REST;
				return true;
			}

		}

		return mTouchState == TOUCH_STATE_SCROLLING ? true : super
				.dispatchTouchEvent(ev);
	}

	public void snapToDestination() {
		final int screenWidth = itemWidth;
		// Rounds the scroll to the nearest item, e.g. scrollX 130 with itemWidth 100 gives (130 +
		// 50) / 100 = 1.
		int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		snapToScreen(whichScreen);
	}

	public void snapToScreen(int whichScreen) {
		// Clamped to the range 0 to count - visibleItems (0 to 3 for 8 items and 5 visible), then
		// animated over 500 ms to that child's left edge.
		whichScreen = Math.max(0, Math.min(whichScreen, getAdapter()
				.getItemsCount() - visibleItems));
		final View newLeft = getChildAt(whichScreen);
		final int newX = newLeft.getLeft();
		final int delta = newX - getScrollX();
		if (getScrollX() != newLeft.getLeft()) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
			mCurrPage = whichScreen;
			invalidate();
		}
	}

	public void setCurrent(int id) {
		if (getAdapter() == null) {
			return;
		}
		// Out-of-range ids at or above the count are ignored. Unlike onClick, the listener is
		// notified even if id equals the current item.
		if (id < getAdapter().getItemsCount()) {
			currentItem = id;
			if (mChangeListener != null) {
				mChangeListener.onChange(getId(), currentItem);
			}
			mRect = new Rect(id * itemWidth, 0, id * itemWidth + itemWidth, mHeight);
			invalidate();
		}
	}

	/**
	 * id is the WheelView's view id; position is the selected item index.
	 */
	public interface onItemChange {
		public void onChange(int id, int position);
	}

	GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			DLog.i("onDown");
			// Stops an in-flight scroll and takes the Scroller's final X as the base for the new
			// drag.
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mScroller.forceFinished(true);
				postInvalidate();
			}
			mTouchState = TOUCH_STATE_REST;
			mLastX = mScroller.getFinalX();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			DLog.i("onScroll");
			mTouchState = TOUCH_STATE_SCROLLING;
			// e1 - e2 is the total travel since down, so the start is the absolute position.
			// Example: mLastX 200 and the finger moved 30 px left gives 230, applied at once by
			// computeScroll.
			mScroller.startScroll(mLastX + (int) (e1.getX() - e2.getX()), 0,
					(int) distanceX, (int) distanceY);
			computeScroll();
			return true;
		}

	};

}
