/*
 * A bound service whose onBind hands out one LocalBinder; the binder's getService returns this
 * object, on which the listener is set.
 */
package com.dratatec.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dratatec.cantinbooking.ui.MainActivity;

/**
 * MainActivity绑定的本地服务，保存主界面的加载监听
 */
public class CBService extends Service {

	/**
	 * One binder serves every bind, so every client reaches the same service.
	 */
	private final IBinder mBinder = new LocalBinder();

	private MainActivity.onLoadListener mOnLoadListener = null;

	/**
	 * 本地Binder，绑定者通过它取得服务对象
	 */
	public class LocalBinder extends Binder {
		public CBService getService() {
			return CBService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Only stored; nothing in this class calls the listener.
	 */
	public void setOnLoadListener(MainActivity.onLoadListener listener) {
		mOnLoadListener = listener;
	}
}
