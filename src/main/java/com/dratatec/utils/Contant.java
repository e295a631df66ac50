/*
 * Forwards to ScreenInfo.initScreent, which also sets ScreenInfo.screenWidth.
 */
package com.dratatec.utils;

import android.app.Activity;

/**
 * 屏幕尺寸初始化，与ScreenInfo相同
 */
public class Contant {

	public static void initScreent(Activity activity) {
		ScreenInfo.initScreent(activity);
	}
}
