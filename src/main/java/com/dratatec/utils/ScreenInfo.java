/*
 * initScreent measures the screen through ELGlobals in portrait and copies the width here;
 * screenWidth stays 0 until it is called.
 */
package com.dratatec.utils;

import android.app.Activity;

/**
 * 屏幕信息，尺寸由ELGlobals测量
 */
public class ScreenInfo {
	public static int screenWidth = 0;

	public static void initScreent(Activity activity) {
		ELGlobals.init(activity, ELGlobals.Orientation.portrait);
		screenWidth = ELGlobals.screenWidth;
	}
}
