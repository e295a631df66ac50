/*
 * Adds nothing to ProgressDialog; its constructor only passes the context on.
 */
package com.dratatec.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载等待框
 */
public class Indicator extends ProgressDialog {

	public Indicator(Context context) {
		super(context);
	}
}
