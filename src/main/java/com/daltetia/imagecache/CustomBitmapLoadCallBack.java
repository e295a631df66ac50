package com.daltetia.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * 把图片显示到ImageHolder的图片上；progressBar不为null时显示下载进度，结束后隐藏
 */
public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

	private final ImageHolder mHolder;
	private final ProgressBar mProgressBar;

	public CustomBitmapLoadCallBack(ImageHolder holder, ProgressBar progressBar) {
		this.mHolder = holder;
		this.mProgressBar = progressBar;
	}

	@Override
	public void onLoading(ImageView container, String uri, BitmapDisplayConfig config,
			long total, long current) {
		if (mProgressBar != null && total > 0) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress((int) (current * 100 / total));
		}
	}

	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		super.onLoadCompleted(mHolder.downloadImgIV, uri, bitmap, config, from);
		hideProgress();
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable failedDrawable) {
		super.onLoadFailed(mHolder.downloadImgIV, uri, failedDrawable);
		hideProgress();
	}

	private void hideProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
