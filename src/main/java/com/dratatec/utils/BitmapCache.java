/*
 * Memory cache of decoded image files. On a miss, readBitmap reads only the file's bounds, picks a
 * sample size for the target width, decodes the file and stores the result. The single instance's
 * LruCache counts its size in KB.
 */
package com.dratatec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * 本地图片的内存缓存：按目标宽度采样读取文件，以“路径_宽度”为key保存在LruCache中
 */
public class BitmapCache {
	private static BitmapCache instance = null;
	private LruCache<String, Bitmap> mCache;

	private BitmapCache() {
		// 使用可用内存的1/8，以KB计
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in KB like the limit, so the two can be compared.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * 读取图片
	 * @param path 图片文件路径
	 * @param width 目标宽度，0为原图大小
	 * @return 图片，文件不能解码时为null
	 */
	public Bitmap readBitmap(String path, int width) {
		// The same file requested at two widths is decoded and cached twice.
		String key = path + "_" + width;
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds of 0 or less mean the file could not be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		if (width > 0) {
			// The target height keeps the aspect ratio: a 2000x1500 image at width 400 gives 300.
			options.inSampleSize = ImageLoader.calculateInSampleSize(options, width,
					options.outHeight * width / options.outWidth);
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			mCache.put(key, bitmap);
		}
		return bitmap;
	}
}
