/*
 * Lays out children in a row: the first is leftWidth wide, the second as wide as the view, the
 * third rightWidth wide. It shows one child by scrolling the view until that child's left edge
 * sits at the view's left edge. showView and snapToDestination choose a page, snapToScreen starts
 * a 500 ms Scroller run and records the page in mCurrPage, and computeScroll follows that run
 * frame by frame. After each layout, onLayout jumps straight to the current page if no scroll is
 * running.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dratatec.cantinbooking.R;

public class FlipView extends ViewGroup {
	
	public static final float VELOCITY=600;
	private int mWidth=0;
	private int mHeight=0;
	private Scroller mScroller=null;
	private VelocityTracker mVelocityTracker=null;
	/**
	 * Panel widths in pixels, 200 unless the layout attributes set them.
	 */
	private int leftWidth=200;
	private int rightWidth=200;
	private float mLastX=0;
	/**
	 * Index of the child shown or being scrolled to; it starts at 1, the centre.
	 */
	private int mCurrPage=1;
	private int mTouchState=TOUCH_STATE_REST;
	private static final int TOUCH_STATE_REST=0;
	private static final int TOUCH_STATE_SCROLLING=1;
	private int mTouchSlop=0;
	private boolean isTouch=true;
	
	public enum ShowView{
		Left,Right
	}

	public FlipView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mScroller=new Scroller(context);
		mTouchSlop=ViewConfiguration.get(getContext()).getScaledTouchSlop();
		TypedArray atts=context.obtainStyledAttributes(attrs, R.styleable.FlipView);
		// attribute indices: 0 left width, 1 right width, 2 touch enabled
		leftWidth=atts.getDimensionPixelSize(0, leftWidth);
		rightWidth=atts.getDimensionPixelSize(1, rightWidth);
		isTouch=atts.getBoolean(2, true);
		// recycle hands the TypedArray back for reuse, so it must not be read after this line.
		atts.recycle();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the run from snapToScreen lasts. Each frame scrolls
		// to the run's current point and posts another redraw, so redrawing stops once the run
		// ends.
		if(mScroller.computeScrollOffset()){
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
	
	/**
	 * addView with an index throws if the index exceeds the child count, so on an empty view left,
	 * centre and right must be set in that order.
	 */
	public void setleftLayout(View view){
		if(view!=null){
			addView(view,0);
		}
	}
	
	public void setCenterLayout(View view){
		if(view!=null){
			addView(view,1);
		}
	}
	
	public void setRightView(View view){
		if(view!=null){
			addView(view,2);
		}
	}
	
	/**
	 * Toggles between the centre and a side. From the centre (page 1), Left goes to page 0 and
	 * Right to page 2; from any other page, either one returns to the centre. Left needs one
	 * child, Right needs three.
	 */
	public void showView(ShowView view){
		if(view==ShowView.Left){
			if(getChildCount()>0){
				if(mCurrPage==1){
					snapToScreen(0);
					}else{
						snapToScreen(1);
						}
			}else{
				throw new IllegalArgumentException("can't no find left view");
			}
		}else if(view==ShowView.Right){
			if(getChildCount()>2){
				if(mCurrPage==1){
					snapToScreen(2);
					}else{
						snapToScreen(1);
						}
				}else{
					throw new IllegalArgumentException("can't no find right view");
					}
			}
		}
	
	/**
	 * Snaps to the page whose left edge is nearest, as the pages differ in width. For example,
	 * panels of 200 and width 480: scrollX 300 is nearest the centre's 200.
	 */
	public void snapToDestination(){
		// Ties keep the earlier child, since only a strictly nearer edge replaces it.
		int whichScreen=0;
		for(int i=1;i<getChildCount();i++){
			if(Math.abs(getChildAt(i).getLeft()-getScrollX())<Math.abs(getChildAt(whichScreen).getLeft()-getScrollX()))
				whichScreen=i;
		}
		snapToScreen(whichScreen);
	}
	
	public void snapToScreen(int whichScreen){
		// Clamps the index to the children present; for example, 5 with three children becomes 2.
		whichScreen=Math.max(0, Math.min(whichScreen, getChildCount()-1));
		final View v=getChildAt(whichScreen);
		// mCurrPage changes only when a scroll is needed; if the view already rests at that edge,
		// nothing happens.
		if(getScrollX()!=v.getLeft()){
			final int delta=v.getLeft()-getScrollX();
			// Scrolls horizontally from the current offset by delta over 500 ms, which
			// computeScroll then carries out.
			mScroller.startScroll(getScrollX(), 0, delta, 0, 500);
			mCurrPage=whichScreen;
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes the spec's size in every mode; each child then gets an exact width and
		// the parent's height spec unchanged.
		measureWidth(widthMeasureSpec);
		measureHeight(heightMeasureSpec);
		setMeasuredDimension(mWidth,mHeight);
		for(int i=0;i<getChildCount();i++){
			final View chidView=getChildAt(i);
			if(i==0){
				chidView.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}else if(i==1){
				// The centre is as wide as the parent's width spec, so it fills the view when
				// shown.
				chidView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
			}else if(i==2){
				chidView.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}
	}

	private void measureHeight(int heightMeasureSpec) {
		int mode=MeasureSpec.getMode(heightMeasureSpec);
		switch(mode){
		case MeasureSpec.AT_MOST:
			mHeight=MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.UNSPECIFIED:
			mHeight=MeasureSpec.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.EXACTLY:
			mHeight=MeasureSpec.getSize(heightMeasureSpec);
			break;
		}
	}

	private void measureWidth(int widthMeasureSpec) {
		int mode=MeasureSpec.getMode(widthMeasureSpec);
		int size=MeasureSpec.getSize(widthMeasureSpec);
		
		switch(mode){
		case MeasureSpec.AT_MOST:
			mWidth=size;
			break;
		case MeasureSpec.UNSPECIFIED:
			mWidth=size;
			break;
		case MeasureSpec.EXACTLY:
			mWidth=size;
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft=0;
		// Children are packed left to right with no gaps, and those not VISIBLE take no room. With
		// panels of 200 and a width of 480, the centre spans 200 to 680 and the right panel 680 to
		// 880.
		for(int i=0;i<getChildCount();i++){
			final View childView=getChildAt(i);
			if(childView.getVisibility()==View.VISIBLE){
				final int childWidth=childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft+childWidth, childView.getMeasuredHeight());
				childLeft+=childWidth;
			}
		}
		// The view stays on its page (the centre at first) where that page now lies; a running
		// scroll ends there itself.
		if(mScroller.isFinished()&&mCurrPage<getChildCount()){
			scrollTo(getChildAt(mCurrPage).getLeft(), 0);
		}
	}
}
