/*
 * Static helpers for messages to the user. They show toasts whose length depends on success, an OK
 * and Cancel dialog that sends both buttons to one listener, and a popup inflated from a layout
 * and placed from the anchor's screen position. The popup measures its own view before showing so
 * it can position itself, and closes when tapped.
 */
package com.dratatec.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

/**
 * 提示信息：Toast、双按钮对话框与提示弹窗
 */
public class ShowMessage {

	/** 弹窗位置：盖在anchor中央 */
	private static final int POP_CENTER = 0;
	/** 弹窗位置：anchor上方 */
	private static final int POP_TOP = 1;
	/** 弹窗位置：anchor左侧 */
	private static final int POP_LEFT = 3;

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param success true为成功提示（短时），false为错误提示（长时）
	 */
	public static void showMessage(Context context, String message, boolean success) {
		Toast.makeText(context, message, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	public static void showMessage(Context context, int resId, boolean success) {
		showMessage(context, context.getString(resId), success);
	}

	/**
	 * 确定、取消两个按钮的对话框，两个按钮都回调listener（which为BUTTON_POSITIVE或BUTTON_NEGATIVE）
	 */
	public static void showAlertDialogDoubleButton(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		// The dialog is built and shown at once; the listener's which argument tells the two
		// buttons apart.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.show();
	}

	public static void showAlertDialogDoubleButton(Context context, int titleRes, int messageRes,
			DialogInterface.OnClickListener listener) {
		showAlertDialogDoubleButton(context, context.getString(titleRes), context.getString(messageRes), listener);
	}

	/**
	 * 在anchor中央显示提示弹窗，点击弹窗后关闭
	 */
	public static void showPopWindow(Context context, View anchor, int layoutRes) {
		showPopWindow(context, anchor, layoutRes, POP_CENTER, 0, 0);
	}

	/**
	 * 在anchor旁显示提示弹窗，点击弹窗后关闭
	 * @param mode 位置：1上方，3左侧，其他为中央
	 * @param x 水平偏移
	 * @param y 垂直偏移
	 */
	public static void showPopWindow(Context context, View anchor, int layoutRes, int mode, int x, int y) {
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		// The view is measured without limits before showing, because its size is needed to place
		// the popup.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popWidth = view.getMeasuredWidth();
		int popHeight = view.getMeasuredHeight();
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Centred by default: an anchor at x 100 and 300 wide with a popup 200 wide gives left 100
		// + 50 = 150.
		int left = location[0] + (anchor.getWidth() - popWidth) / 2;
		int top = location[1] + (anchor.getHeight() - popHeight) / 2;
		switch (mode) {
		case POP_TOP:
			// Above the anchor, the popup's bottom meets the anchor's top while left stays
			// centred.
			top = location[1] - popHeight;
			break;
		case POP_LEFT:
			// To the left of the anchor, the popup's right edge meets the anchor's left while top
			// stays centred.
			left = location[0] - popWidth;
			break;
		default:
			break;
		}
		// With NO_GRAVITY, left and top are the screen position of the popup's corner, and x and y
		// shift it after placement.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left + x, top + y);
	}
}
