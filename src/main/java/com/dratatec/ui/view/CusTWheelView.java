/*
 * Wheel picker that marks the selected entry by drawing the line image centred under the TextView
 * at currentItem, and colours that child main_item_color1 and every other child text_color.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

public class CusTWheelView extends WheelView {

	public CusTWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void drawBG(Canvas canvas){
		TextView tv = (TextView)this.getChildAt(currentItem);// 获取当前选中的item
		if (tv != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding fills options.outWidth and outHeight, which size the destination rectangle
			// below.
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					R.drawable.line, options);

			Rect re = new Rect();
			tv.getDrawingRect(re);
			// 线在文字的下方
			Rect src = new Rect(tv.getLeft() + tv.getWidth() / 2 - options.outWidth / 2,
					tv.getBottom() - options.outHeight, tv.getRight()
					- tv.getWidth() / 2 + options.outWidth / 2, tv.getBottom());

			canvas.drawBitmap(b, null, src, tv.getPaint());// 画线
			canvas.save();
		}
		// Runs even when no child exists at currentItem, so colours are refreshed on every
		// background draw.
		drawText();
	}

	public void drawText(){
		for (int i = 0 ; i < this.getChildCount() ;i++){
			TextView tv = (TextView)this.getChildAt(i);
			if (tv != null) {
				if (i == currentItem){
					tv.setTextColor(this.getContext().getResources().getColor(R.color.main_item_color1));
				}else{
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_color));
				}
			}
		}
	}
}
