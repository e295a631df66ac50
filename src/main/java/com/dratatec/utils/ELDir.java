/*
 * Holds two base directory strings that are set at startup and builds cache folder paths under the
 * root one. Both setters add a trailing separator, so callers and the getters can append names
 * directly.
 */
package com.dratatec.utils;

import android.os.Environment;

import com.dratatec.app.ELApplication;

import java.io.File;

public class ELDir {
	private static String PATH = "";                                                        //根路径
	private static String TAKEPICPATH = "";                                                 //拍照路径
	
	public static String getPATH() {
		return PATH;
	}
	public static void setPATH(String pATH) {
		// The trailing separator lets the getters below append the app name directly. Until this
		// is called, PATH is empty and every derived path is relative.
		PATH=pATH+File.separator;
		DLog.i("PATH", PATH);
	}
	
	/**
	 * 获取XML缓存路径
	 * @return
	 */
	public static String getXMLCacheDir() {
		return PATH+ELApplication.getInstance().getAppName()+File.separator+"XML"+File.separator;
	}
	/**
	 * 获取图片缓存路径
	 * @return
	 */
	public static String getImageCache() {
		return PATH+ELApplication.getInstance().getAppName()+File.separator+"IMAGE"+File.separator;
	}	
	
	public static String getTAKEPICPATH() {
		DLog.i(DLog.TAG, TAKEPICPATH);
		return TAKEPICPATH;
	}
	
	public static void setTAKEPICPATH(String tAKEPICPATH) {
		// For example, "/sdcard/DCIM" becomes "/sdcard/DCIM/Camera/".
		TAKEPICPATH = tAKEPICPATH+File.separator+"Camera"+File.separator;
		DLog.i("TAKEPICPATH", TAKEPICPATH);
	}
	
	//判断SD卡是否存在
	public static boolean isSDCard(){	
		// Only the mounted state counts as present, so mounted read-only storage returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
