/*
 * Stand-in for xUtils' bitmap loader (com.lidroid.xutils), which is not served by Maven Central:
 * own small code with only the members this project calls.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Puts the loaded picture, or the failure picture, into the view: the image of an ImageView, the
 * background of any other view.
 */
public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

	@Override
	public void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	@Override
	public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(failedDrawable);
		} else {
			container.setBackground(failedDrawable);
		}
	}
}
