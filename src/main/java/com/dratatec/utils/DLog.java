/*
 * Thin wrappers over android.util.Log that check GlabAffairConfig.DEBUG on every call; the
 * one-argument forms use the tag DLog.
 */
package com.dratatec.utils;

import android.util.Log;

import com.dratatec.net.api.GlabAffairConfig;

/**
 * 调试日志，只有GlabAffairConfig.DEBUG为true时才输出
 */
public class DLog {
	public static final String TAG = "DLog";

	public static void d(String msg) {
		// The caller still builds the message even when nothing is logged.
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (GlabAffairConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (GlabAffairConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (GlabAffairConfig.DEBUG) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (GlabAffairConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
