/*
 * Wraps a layout inflated once at construction in a PopupWindow created on first request. Callers
 * fetch the window with getPopupWindow, reach child views through getContentView, and route clicks
 * on chosen child ids to one ItemOnClick callback.
 */
package com.dratatec.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CommonPopupWindow {

	private PopupWindow mPopupWindow;
	/** popupWindow对应的View */
	private View contentView;
	public CommonPopupWindow(Activity context, int layoutId) {
		LayoutInflater inflater 
		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutId, null);
	}

	/**
	 * 产生一个popupWindow实例，设置1.宽度2.高度3.PopupWindow获得焦点
	 */
	public PopupWindow getPopupWindow() {
		// Created lazily and reused, so later calls return the same window with its current state.
		if (null == mPopupWindow) {
			mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setFocusable(true);
		}
		return mPopupWindow;
	}

	public View getContentView() {
		return contentView;
	}

	public interface ItemOnClick{
		public void onClick(View v);
	}

	/**
	 * 设置子item点击
	 */
	public void setItemClickListener(final ItemOnClick click, int... viewId) {
		// One listener is shared by all given ids; the callback tells them apart through the
		// clicked view.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.onClick(v);
			}
		};
		for (int id : viewId) {
			contentView.findViewById(id).setOnClickListener(onClickListener);
		}
	}


}
