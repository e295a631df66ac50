/*
 * Shows a row of buttons, one per string in mData; the selected button takes half the width and
 * the rest share the remainder, with splitWidth gaps between them. The buttons are built lazily in
 * onMeasure when the bar has no children, so setData only has to clear them. A click on another
 * button starts a StretchAnimation, and onMeasure subtracts its getDsize offset from the selected
 * width and adds it to the clicked one. The animation's end callback, endAnimtion, makes the
 * clicked item the selection and restyles the text. The listener hears the bar's id and the
 * position on each accepted click and on setCurrentItem.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.dratatec.cantinbooking.R;

import java.util.ArrayList;

public class StretchBar extends ViewGroup implements View.OnClickListener {

	private ArrayList<String> mData=null;
	private int textColor=0xFF333333;
	private int backgroundColor=0xFFFFFFFF;
	private int splitLineColor=0xFFAE3333;
	private int selColor=0xFF03ABA2;
	private int textSize=14;
	private int mHeight=48;
	private int mWidth=300;
	private int maxItemWidth=0;
	private int minItemWidth=0;
	private int splitWidth=2;
	private Context mCxt=null;
	/**
	 * clickItem is the item being moved to during an animation, and selItem is the item currently
	 * wide. Both are child indices, which match the button ids set in initView.
	 */
	private int clickItem=0;
	private int selItem=0;
	/**
	 * True while a stretch runs; clicks are ignored until it ends.
	 */
	private boolean isPlayAnim=false;
	private StretchAnimation stretchanimation=null;
	private OnItemClickListener mItemClickListener=null;
	
	StretchAnimation.AnimationListener AnimListener=new StretchAnimation.AnimationListener() {
		
		@Override
		public void animationEnd(View view) {
			endAnimtion();
		}
	};
	
	public StretchBar(Context context) {
		this(context,null);
	}
	
	public StretchBar(Context context,AttributeSet attrs){
		super(context,attrs);
		mCxt=context;
		TypedArray a=null;
		a=context.obtainStyledAttributes(attrs, R.styleable.StretchBar);
		// attribute indices: 0 background, 1 text, 3 split line, 4 selected text
		backgroundColor=a.getColor(0, backgroundColor);
		textColor=a.getColor(1, textColor);
		splitLineColor=a.getColor(3, splitLineColor);
		selColor=a.getColor(4, selColor);
		a.recycle();
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		mItemClickListener=listener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureHeight(heightMeasureSpec);
		measureWidth(widthMeasureSpec);
		// measureItem derives the item widths from mWidth, so measureWidth must run first.
		measureItem();
		final int count=getChildCount();
		for(int i=0;i<count;i++){
			int width;
			if(i==selItem){
				// During an animation the selected item shrinks and the clicked one grows by the
				// same offset, so the total width stays fixed; otherwise they take the plain
				// sizes.
				width=stretchanimation!=null?(maxItemWidth-stretchanimation.getDsize()):maxItemWidth;
			}
			else if(i==clickItem){
				width=stretchanimation!=null?(minItemWidth+stretchanimation.getDsize()):minItemWidth;
			}else{
				width=minItemWidth;
			}
			final View child=getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
		setMeasuredDimension(mWidth, mHeight);
		// Buttons are added after this measuring loop, so this pass measures none; addView
		// requests another layout, in which they are measured.
		if(getChildCount()==0)
			initView();
	}
	
	private void measureHeight(int heightMeasureSpec){
		int mode=MeasureSpec.getMode(heightMeasureSpec);
		switch(mode){
		case MeasureSpec.AT_MOST:
			// Vertical padding is subtracted from the spec size in every mode, and the reduced
			// height is what the bar reports and passes to each button.
			mHeight=MeasureSpec.getSize(heightMeasureSpec)-getPaddingTop()-getPaddingBottom();
			break;
		case MeasureSpec.UNSPECIFIED:
			mHeight=MeasureSpec.getSize(heightMeasureSpec)-getPaddingTop()-getPaddingBottom();
			break;
		case MeasureSpec.EXACTLY:
			mHeight=MeasureSpec.getSize(heightMeasureSpec)-getPaddingTop()-getPaddingBottom();
			break;
		}
	}
	
	private void measureWidth(int widthMeasureSpec){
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
	
	private void measureItem(){
		// With no data, the item widths keep their last values (0 at first). With one item, both
		// widths equal the full width, so onClick never animates.
		if(mData!=null){
			if(mData.size()>=2){
				maxItemWidth=mWidth/2;
				// For example, a width of 300 with 4 items gives a maximum of 150 and a minimum of
				// (300 - 150 - 2*3) / 3 = 48, leaving room for the 3 gaps between the items.
				minItemWidth=(mWidth-maxItemWidth-splitWidth*(mData.size()-1))/(mData.size()-1);
			}else{
				maxItemWidth=mWidth;
				minItemWidth=mWidth;
			}
		}
	}
	
	private void initView(){
		// The bar's own background shows through the splitWidth gaps that onLayout leaves between
		// buttons.
		setBackgroundResource(R.color.strech_sp_color);
		if(mData!=null){
			for(int i=0;i<mData.size();i++){
				Button textView=new Button(mCxt);
				// The id equals the position, which onClick uses as the child index.
				textView.setId(i);
				if(i==selItem){
					textView.setWidth(maxItemWidth);
				}else{
					textView.setWidth(minItemWidth);
				}
				if(i==selItem){
					// The selected text is 2 larger than the rest; setTextSize(float) reads the
					// value in scaled pixels.
					textView.setTextSize(textSize+2.0f);
					textView.setTextColor(selColor);}
				else{
					textView.setTextSize(textSize);
					textView.setTextColor(textColor);
				}
				textView.setBackgroundColor(backgroundColor);
				textView.setHeight(mHeight);
				textView.setText(mData.get(i));
				textView.setOnClickListener(this);
				addView(textView);
			}
			invalidate();
		}
	}
	
	public ArrayList<String> getData(){
		return mData;
	}
	
	public void setData(ArrayList<String> Data){
		mData=Data;
		// The next measure builds the buttons of the new data.
		removeAllViews();
		invalidate();
	}
	
	public int getTextColor(){
		return textColor;
	}
	
	/**
	 * A new colour takes effect only when endAnimtion restyles the buttons or initView rebuilds
	 * them.
	 */
	public void setTextColor(int textColor){
		this.textColor=textColor;
	}
	
	public int getBackgroundColor(){
		return backgroundColor;
	}
	
	@Override
	public void setBackgroundColor(int backgroundColor){
		// Stores the button colour only, leaving the bar's own background as is; the colour
		// reaches the buttons built by the next initView.
		this.backgroundColor=backgroundColor;
	}
	
	public int getSpileLineColor(){
		return splitLineColor;
	}
	
	public void setSpileLineColor(int spileLineColor){
		this.splitLineColor=spileLineColor;
	}
	
	public int getTextSize(){
		return textSize;
	}
	
	public void setTextSize(int textSize){
		this.textSize=textSize;
	}
	
	@Override
	public void onClick(View view){
		// A click on the already selected item starts nothing but still reaches the listener.
		if(!isPlayAnim){
			clickItem=view.getId();
			if(selItem!=clickItem){
				isPlayAnim=true;
				Button button=(Button)getChildAt(clickItem);
				// If the items are not wider than the rest, the selection switches at once without
				// animating.
				if(minItemWidth<maxItemWidth){
					setAnimation(button);
				}else{
					endAnimtion();
				}
			}
			if(mItemClickListener!=null){
				mItemClickListener.onItemClick(getId(), clickItem);
			}
		}
	}
	
	private void setAnimation(View view){
		// The animation receives the selected and other widths and a 200 ms duration; its end
		// callback runs endAnimtion.
		stretchanimation=new StretchAnimation(maxItemWidth, minItemWidth, StretchAnimation.TYPE.horizontal, 200);
		stretchanimation.setInterpolator(new LinearInterpolator());
		stretchanimation.setDuration(200);
		stretchanimation.setOnAnimationListener(AnimListener);
		stretchanimation.startAnimation(view);
	}
	
	private void endAnimtion(){
		// Clearing stretchanimation sends onMeasure back to the plain widths, with the new selItem
		// wide.
		selItem=clickItem;
		isPlayAnim=false;
		stretchanimation=null;
		int count=getChildCount();
		Button button;
		for(int i=0;i<count;i++){
			button=(Button)getChildAt(i);
			if(i==selItem){
				button.setTextSize(textSize+2.0f);
				button.setTextColor(selColor);
			}else{
				button.setTextSize(textSize);
				button.setTextColor(textColor);
			}
		}
	}
	
	public void setCurrentItem(int value){
		// Sets both indices so the given item is wide and nothing is mid-stretch, then restyles
		// through endAnimtion. The listener is told even if the item was already selected.
		selItem=clickItem=value;
		invalidate();
		endAnimtion();
		if(mItemClickListener!=null){
			mItemClickListener.onItemClick(getId(), selItem);
		}
	}
	
	public int getPosition(){
		return selItem;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left=0;
		for(int i=0,count=getChildCount();i<count;i++){
			final View childView=getChildAt(i);
			if(childView.getVisibility()!=View.GONE){
				final int childWidth=childView.getMeasuredWidth();
				childView.layout(left, 0, left+childWidth, childView.getMeasuredHeight());
				// Each button is followed by a splitWidth gap. A width of 300 with 4 items puts
				// the left edges at 0, 152, 202 and 252, and the last button ends at 300.
				left=left+childWidth+splitWidth;
			}
		}
	}
	
	/**
	 * Receives the bar's view id and the clicked or set position.
	 */
	public interface OnItemClickListener{
		public void onItemClick(int id,int position);
	}
}
