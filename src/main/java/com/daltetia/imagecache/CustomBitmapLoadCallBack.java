/*
 * A load callback for ImageView targets whose display behaviour is all inherited from
 * DefaultBitmapLoadCallBack; the constructor keeps neither the holder nor the progress bar.
 */
package com.daltetia.imagecache;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * 把图片显示到display的目标上，即ImageHolder的图片；项目中progressBar只传null，不显示进度
 */
public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

	public CustomBitmapLoadCallBack(ImageHolder holder, ProgressBar progressBar) {
	}
}
