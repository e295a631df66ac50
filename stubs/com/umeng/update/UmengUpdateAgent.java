/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (not served by Maven
 * Central). This build has no update server: every check answers the listener, on the main thread,
 * that there is no newer version (status 1).
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener mListener = null;

	public static void update(Context context) {
		checkUpdate();
	}

	public static void forceUpdate(Context context) {
		checkUpdate();
	}

	/**
	 * No update dialog is ever shown automatically by this stand-in.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/**
	 * Nothing is downloaded by this stand-in, so the network type does not matter.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mListener = listener;
	}

	/**
	 * Only called for status 0 (has update), which this stand-in never reports.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	/**
	 * The answer is posted, so a listener set right after update()/forceUpdate() receives it.
	 */
	private static void checkUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
