/*
 * Shows a horizontal strip of tappable text items from a WheelAdapter and marks one of them as
 * selected. After setAdapter, the next measure sizes the view to its spec and builds one
 * single-line TextView per item. Each item is as wide as the longest text or an equal share of the
 * width among the visible items, whichever is larger, and onLayout places the items left to right.
 * Drags go through a GestureDetector that moves the scroll position with the Scroller, and on
 * release the position is pulled back between 0 and the total item width minus the visible width.
 * A tap selects an item by its view id, which equals its index, and notifies the listener; the
 * redraw then colours that item's text and draws a bar under it.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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

public class WheelBottomView extends ViewGroup {

	// Scrolling duration
	private static final int SCROLLING_DURATION = 600;

	private static final int PADDING = 10;

	// Values to set text size
	private static int TEXT_SIZE = 16;
	private static int ITEM_OFFSET = TEXT_SIZE / 4;

	// Default count of visible items
	private static final int DEF_VISIBLE_ITEMS = 5;

	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	// Current value & items text color

	private int VALUE_TEXT_COLOR = 0x0;

	private int ITEMS_TEXT_COLOR = 0xFF0000;

	private Drawable centerDrawable;
	private Drawable background;
	private WheelAdapter adapter = null;

	/**
	 * Index of the selected item, which is also its child index, because children are added in
	 * adapter order.
	 */
	private int currentItem = 0;

	private int mWidth = 0;
	private int mHeight = 0;
	private int labelWidth = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	private int itemWidth = 0;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private int mTouchSlop = 0;
	/**
	 * Scroll x at which the current drag started; onScroll offsets from it.
	 */
	private int mLastX = 0;
	private Scroller mScroller = null;
	private VelocityTracker mVelocityTracker = null;

	boolean isCyclic = false;
	/**
	 * Set to scrolling by onScroll, so that dispatchTouchEvent keeps the rest of the gesture away
	 * from the children.
	 */
	private int mTouchState = TOUCH_STATE_REST;

	private boolean isScrollingPerformed;
	private int scrollingOffset;

	private Paint mPaint;

	public static final float VELOCITY = 600;

	private int mSelX = 0;
	/**
	 * Cell of the selected item; drawBG draws nothing while it is null, which lasts until the
	 * first measure with an adapter.
	 */
	private Rect mRect = null;

	private int mCurrPage = 0;
	private int vSpace = 8;
	private int hSpace = 16;

	private onItemChange mChangeListener = null;

	private GestureDetector mDetector = null;
	/**
	 * Total width of all items; this value minus visibleItems * itemWidth is the largest scroll x
	 * allowed on release.
	 */
	private int maxWidth = 0;

	/**
	 * Creates a new WheelBottomView.
	 * 
	 * @param context
	 */
	public WheelBottomView(Context context) {
		super(context);
		initData(context);
	}

	/**
	 * Creates a new WheelBottomView.
	 * 
	 * @param context
	 * @param attrs
	 *            the attribute set containing the WheelView's attributes.
	 */
	public WheelBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.WheelView);
		// Styleable entries are read by position; the defaults are opaque white and opaque black.
		VALUE_TEXT_COLOR = attributes.getColor(2, 0xFFFFFFFF);
		ITEMS_TEXT_COLOR = attributes.getColor(1, 0xFF000000);
		background = attributes.getDrawable(0);
		centerDrawable = attributes.getDrawable(3);
		attributes.recycle();
	}

	public void setOnItemChangeListener(onItemChange listener){
		mChangeListener = listener;
	}
	
	private void initData(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// This detector is fed every event from dispatchTouchEvent, before the children see it.
		mDetector = new GestureDetector(mGestureListener);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The next measure builds the new adapter's items, its first one selected.
		currentItem = 0;
		removeAllViews();
		invalidate();
		requestLayout();
	}

	public void setInterpolator(Interpolator interpolator) {
		mScroller.forceFinished(true);
		// The old scroller is stopped first, because an animation still running on it would no
		// longer be advanced by computeScroll.
		mScroller = new Scroller(getContext(), interpolator);
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		// Item widths take this count only when children are built, but the release clamp and
		// snapToScreen use it at once.
		visibleItems = count;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureWidth(widthMeasureSpec);
		measureHeight(heightMeasureSpec);
		// This runs after the measured size is known because child width and height come from
		// mWidth and mHeight, and before the children are measured so new ones get their size.
		initLayout();

		for (int i = 0; i < getChildCount(); i++) {
			View chidView = getChildAt(i);
			// Width is forced to the item width, while height passes the parent's spec through
			// unchanged.
			chidView.measure(MeasureSpec.makeMeasureSpec(itemWidth,
					MeasureSpec.EXACTLY), heightMeasureSpec);
		}
		// The view takes the spec size in every mode, so wrap_content fills the space offered; an
		// UNSPECIFIED spec may give 0.
		setMeasuredDimension(mWidth, mHeight);
	}

	private void measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			/* 如果测量模式是最大取值为size */
			/* 我们将大小取最大值,你也可以取其它值 */
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.EXACTLY:
			/* 如果是固定的大小，那就不要去改变它 */
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		}
	}

	private void measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			mWidth = specSize;
			break;
		case MeasureSpec.AT_MOST:
			/* 如果测量模式是最大取值为size */
			/* 我们将大小取最大值,你也可以取其它值 */
			mWidth = specSize;
			break;
		case MeasureSpec.EXACTLY:
			/* 如果是固定的大小，那就不要去改变它 */
			mWidth = specSize;
			break;
		}
	}

	private void initLayout() {
		// Children are built once per adapter (setAdapter drops the old ones); when children
		// already exist this returns, so later measures do not rebuild them.
		if (getAdapter() == null || getChildCount() != 0) {
			return;
		}
		// Capped to the item count, so that equal shares never leave empty room: 3 items with 5
		// visible gives 3.
		visibleItems = (visibleItems <= adapter.getItemsCount()) ? visibleItems
				: adapter.getItemsCount();
		setBackgroundDrawable(background);
		// Example: width 1000 with 5 visible gives 200, but if the longest text is 240 px, 240 is
		// used.
		itemWidth = measureItemWidht();
		// With 8 items of 200 px this is 1600, and the release clamp keeps scroll x within 0..600.
		maxWidth = getAdapter().getItemsCount() * itemWidth;

		for (int i = 0; i < getAdapter().getItemsCount(); i++) {
			TextView v = new TextView(getContext());
			// The id is the adapter index; the click listener reads it back as the selected item.
			v.setId(i);
			v.setWidth(itemWidth);
			v.setHeight(mHeight);
			v.setSingleLine();
			v.setGravity(Gravity.CENTER);
			// This size is in sp, and getMinItemWidth scales the same value by screen density to
			// estimate pixels.
			v.setTextSize(TEXT_SIZE);
			v.setText(adapter.getItem(i));
			v.setOnClickListener(listener);
			v.setTextColor(ITEMS_TEXT_COLOR);
			
			

			// The first child supplies the paint for drawing; the selection is kept.
			if (i == 0) {
				mPaint = v.getPaint();
				mRect = new Rect(v.getId() * itemWidth, 0, v.getId()
						* itemWidth + itemWidth, mHeight);
			}

			addView(v);
		}
	}

	/**
	 * 
	 * @return Integer: 单个选项的宽
	 */
	private int measureItemWidht() {
		int minWidth = getMinItemWidth();
		int i = 0;
		if (visibleItems > 0) {
			// A count of zero would divide by zero; the text width is used in that case.
			i = mWidth / visibleItems;
		}
		return (i > minWidth ? i : minWidth);
	}

	/**
	 * 
	 * @return Int 最长文字的宽度，用作单个选项的最小宽度
	 */
	private int getMinItemWidth() {
		int width = 0;
		// A separate paint is needed because no child, and so no mPaint, exists yet when widths
		// are computed.
		Paint mPaint_temp = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint_temp.setTextSize(TEXT_SIZE * ELGlobals.screenDensity);

		Rect box1 = new Rect();
		for (int i = 0; i < getAdapter().getItemsCount(); i++) {
			String str = getAdapter().getItem(i);
			if (str == null)
				continue;
			mPaint_temp.getTextBounds(str, 0, str.length(), box1);
			if (box1.width() > width) {
				width = box1.width();
			}
		}
		return width;
	}

	private Rect getTextRect(String str) {
		Rect box = new Rect();
		if (str != null) {
			// Measured with mPaint, so this only works after initLayout has built the first child;
			// null gives an empty box.
			mPaint.getTextBounds(str, 0, str.length(), box);
		}
		return box;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so that the bar lies over their content.
		drawBG(canvas);
	}

	public void drawBG(Canvas canvas) {
		
		if (mRect == null || getAdapter() == null) {
			return;
		}

		// Copied so that changing the colour leaves the first child's own text paint untouched.
		Paint paint = new Paint(mPaint);
		Rect rect = new Rect(mRect);
		paint.setColor(getContext().getResources().getColor(
				R.color.main_item_color1));

		drawText();
		TextView tv = (TextView) getChildAt(currentItem);
		if(tv!=null){
			// An 8 px bar along the bottom of the selected child, in the content coordinates that
			// scrolling shifts.
			Rect rect2 = new Rect(tv.getLeft(), tv.getBottom()-8, tv.getRight(), tv.getBottom());
			canvas.drawRect(rect2, paint);
		}
		
		canvas.save();
	}

	public void drawText() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			
			if(tv!=null ){
				
				if(i==currentItem){
					tv.setTextColor(getContext().getResources()
							.getColor(R.color.main_item_color1));
				}else{
					tv.setTextColor(getContext().getResources()
							.getColor(R.color.text_color));
				}
				
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children form one row starting at x 0 whatever bounds are passed in; only visible
		// children take up space.
		int left = 0;
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() == VISIBLE) {
				int childWidth = childView.getMeasuredWidth();
				int childHeight = childView.getMeasuredHeight();
				childView.layout(left, top, left + childWidth, top+childHeight);
				left += childWidth;
			}
		}
	}

	@Override
	public void computeScroll() {
		// Returns true while an animation runs; postInvalidate brings another draw, which calls
		// this again until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			int x = (int) ev.getX();
			mLastX = mScroller.getCurrX();
			if (mLastX <0) {
				mScroller.startScroll(0, 0, 0, 0);
				// Example: limit 600 and release at 750 starts a zero-length scroll at 600, and
				// computeScroll jumps there at once.
				computeScroll();
			}else if(mLastX > maxWidth - visibleItems*itemWidth)
			{
				mScroller.startScroll(maxWidth - visibleItems*itemWidth, 0, 0, 0);
				computeScroll();
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				
				mTouchState = TOUCH_STATE_REST;
				// A drag's release is consumed, so the child under the finger gets no click.
				return true;
			}

		}
		

		if (mTouchState == TOUCH_STATE_SCROLLING) {
			return true;
		} else {
			// Without a drag, events reach the children normally, so taps fire their click
			// listeners.
			return super.dispatchTouchEvent(ev);
		}
	}

	GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			DLog.i("onDown");
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mScroller.forceFinished(true);
				postInvalidate();
			}
			mTouchState = TOUCH_STATE_REST;

			// The final x, not the current one, so a drag that interrupts a snap continues from
			// where the snap was heading.
			mLastX = mScroller.getFinalX();

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			DLog.i("onScroll");
			mTouchState = TOUCH_STATE_SCROLLING;

			// The start is the drag origin plus the total finger travel, so the content follows
			// the finger. Example: mLastX 200, finger from 500 to 350 starts at 350 and animates
			// on by distanceX.
			mScroller.startScroll(
					mLastX + (int) (e1.getX() - e2.getX()), 0, (int) distanceX,
					(int) distanceY);
			computeScroll();
			return true;
		}
	};

	public void snapToDestination() {
		final int screenWidth = itemWidth;
		// Rounds to the nearest item: scroll 290 with 200 px items gives (290 + 100) / 200 = 1.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {

		// Clamped so the visible items stay filled: 8 items with 5 visible allow indexes 0..3.
		int i = Math.max(0,
				Math.min(whichScreen, getAdapter().getItemsCount()-visibleItems));
		View view = getChildAt(i);
		if (getScrollX() != view.getLeft()) {
			int delta = view.getLeft() - getScrollX();
			// Scrolls from the current position onto the item's left edge over 500 ms;
			// computeScroll moves the view frame by frame.
			mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
			mCurrPage = i;
			invalidate();
		}
	}
	
	public interface onItemChange{
		/**
		 * pageId is the id of this view, so one listener can serve several strips.
		 */
		public void onChange(int pageId, int currentItem);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			currentItem = v.getId();
			if(mChangeListener!=null){
				mChangeListener.onChange(getId(), currentItem);
			}
			// Keeps mRect non-null and at the tapped cell; drawBG itself places the bar from
			// currentItem.
			mRect = new Rect(currentItem * itemWidth, 0, currentItem
					* itemWidth + itemWidth, mHeight);
			invalidate();
		}
	};
	
	public void setCurrent(final int value){
		// Indexes at or past the item count are ignored; since drawing follows currentItem,
		// invalidate is enough to move the bar.
		if(getAdapter()==null || value >=getAdapter().getItemsCount()){
			return;
		}
		currentItem = value;
		
		if(mChangeListener != null){
			mChangeListener.onChange(getId(), currentItem);
		}
		
		invalidate();
	}
}
