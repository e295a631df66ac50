/*
 * Keeps one BitmapUtils in a static field, created on the first getBitmapUtils call with that
 * call's context and then returned to every later caller.
 */
package com.daltetia.imagecache;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全应用共用一个图片加载器
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	/**
	 * 第一次调用时创建加载器，之后返回同一个对象
	 * 
	 * @param appContext
	 *            应用的Context
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
