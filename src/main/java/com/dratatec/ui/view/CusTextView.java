/*
 * TextView that picks its own font size. On a text change or a width change it resets the size to
 * the curTextView_maxSize dimension, lowers it one pixel at a time until the text's estimated
 * height fits the inner height, then centres the text. A private TextPaint copied from the view's
 * paint at construction does the measuring, so trial sizes are applied with setTextSize only once
 * the result is found.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;
import com.dratatec.utils.ELGlobals;

/**
 * 自适应的TextView
 */
public class CusTextView extends TextView {
	private TextPaint textPaint;
	/**
	 * Replaced by the dimension resource on every refit; 24 only holds until the first one.
	 */
	private float maxTextSize = 24;
	/**
	 * Stored for reference; the fit check reads only availableHeight.
	 */
	private int availableWidth = 0;
	private int availableHeight = 0;


	public CusTextView(Context context) {
		super(context);
		initialize();
	}

	public CusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	public CusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.set(this.getPaint());
		textPaint.density = getResources().getDisplayMetrics().density;
	}


	private void refitText(String text, int textWidth, int textHeight) {  
		// Before layout the width and height are 0, so text set early is only fitted once
		// onSizeChanged supplies a size.
		if (textWidth > 0 && text.length() > 0 && textHeight>0) { 

			// The compound padding (the plain padding and any drawables) is removed from the space
			// available.
			int targetWidth = textWidth
					-this.getCompoundPaddingLeft()
					-this.getCompoundPaddingRight();
			int targetHeight = textHeight
					-this.getCompoundPaddingBottom()
					-this.getCompoundPaddingTop();

			this.availableWidth = targetWidth;
			this.availableHeight = targetHeight;

			//自适应的大小
			//在没设置完大小的时候直接给一个最大的字号！
			maxTextSize = getResources().getDimension(R.dimen.curTextView_maxSize);


			textPaint.setTextSize(this.maxTextSize);
			// measureTextSize compares against the availableHeight stored just above, so those
			// assignments must come first.
			this.measureTextSize(text,targetWidth);
			// Pixel units match getDimension, which returns the maximum size in pixels.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.maxTextSize);
			this.setGravity(Gravity.CENTER);
		}  	
	}  
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * 自适应出合适的Size的文件..
	 * @param text
	 * @param availableWidth
	 */
	private void measureTextSize(String text, int availableWidth) {
		Rect rect = new Rect();
		this.textPaint.getTextBounds(text, 0, text.length(), rect);
		// Shrinks by one step per call until (text height + 4 * density) * (lines + 1) * density
		// fits availableHeight, e.g. density 2, height 20, one line gives (20 + 8) * 2 * 2 = 112,
		// or the size is down to 1.
		if(this.maxTextSize>1 && (rect.height()+4 * ELGlobals.screenDensity) * (this.getLineCount()+1) *(ELGlobals.screenDensity)> availableHeight){
			textPaint.setTextSize(--this.maxTextSize);
			// Recursion goes one frame deeper for each pixel removed, down to size 1 at most.
			this.measureTextSize(text,availableWidth);
		}
	}
	@Override
	protected void onTextChanged(final CharSequence text, final int start,  
			final int before, final int after) {  
		// The refit uses the view's current size, which is 0 until the view is laid out.
		refitText(text.toString(), this.getWidth(), this.getHeight());  
		super.onTextChanged(text, start, before, after);  
	}  

	@Override  
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A change of height alone does not trigger a refit.
		if (w != oldw) { 
			refitText(this.getText().toString(), w, h); 
		} 
		super.onSizeChanged(w, h, oldw, oldh);
	} 
}
