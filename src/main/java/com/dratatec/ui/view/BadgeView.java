/*
 * Styles itself only in the constructor, with sizes given in dp and scaled by the screen density.
 */
package com.dratatec.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dratatec.cantinbooking.R;

/**
 * A count bubble: white bold text on a round red background. The owner sets text and visibility.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bubble = new GradientDrawable();
		bubble.setColor(getResources().getColor(R.color.badge_bg));
		// A 10dp radius on a 20dp minimum height rounds the ends fully; at density 2 that is a
		// 20px radius, a 40px minimum size and 10px side padding.
		bubble.setCornerRadius(10 * density);
		setBackgroundDrawable(bubble);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setSingleLine();
		int padH = (int) (5 * density);
		setPadding(padH, 0, padH, 0);
		setMinWidth((int) (20 * density));
		setMinHeight((int) (20 * density));
	}
}
