/*
 * Keeps process-wide state: screen size and density, the device ID, the storage root, and a lazily
 * fetched ELProperties store that every property method reaches through the same null check. init
 * must run first with an Activity, because it sets ELDir's root that getAppDataRoot builds on.
 * getAppDataRoot must in turn run before getJsonRoot or getImageRoot, which read its cached field.
 * The typed getters all go through getProperty and fall back to a default when a value is missing
 * or cannot be parsed.
 */
package com.dratatec.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dratatec.app.ELApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 全局变量资源管理
 * 
 */
public class ELGlobals {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float screenDensity = 0;
	/**
	 * Fetched from ELProperties.getInstance on first use by any property method below.
	 */
	private static ELProperties properties = null; // 客户端配置信息
	public static String IMEI="";    //手机ID
	/**
	 * Set only by getAppDataRoot, and null until then.
	 */
	private static String appDataRoot;
	
	public static final String WEIXING_APP_KEY = "YOUR_WEIXIN_APP_ID";               //微信APP KEY
	public static final String ROOTPATH = "/elfinland/";                             //文件夹根路径
	public static final String LOCAL = "_gz";                                        //地区
	public static final String SHARE_CONTENT_URL = "share.example";                  //分享产品的网络地址
	public static final String SHARE_CONTENT_TEXT = "阅阅图书馆全面上线啦，便捷查书，一键导航!";//默认分享的内容

	public static final int SEARCH_PAGE_SIZE=20;
	
	public static enum Orientation {portrait, landscape,auto};                       //初始化状态
	
	public static void init(Activity context,Orientation orientation) {
		
		// This block runs only while any metric is still zero, so later init calls skip it,
		// including the storage path and device ID setup.
		if (screenDensity == 0||screenWidth==0||screenHeight==0) {
			DisplayMetrics  dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.density;

			// Portrait puts the larger side in screenHeight, whatever way the display reports it.
			// For example, 1080x1920 or 1920x1080 both give height 1920 and width 1080.
			if (orientation == Orientation.portrait) {
				screenHeight = dm.heightPixels > dm.widthPixels ? dm.heightPixels
						: dm.widthPixels;
				screenWidth = dm.widthPixels > dm.heightPixels ? dm.heightPixels
						: dm.widthPixels;
			} else {
				// Landscape and auto both put the larger side in screenWidth here.
				screenHeight = dm.heightPixels > dm.widthPixels ? dm.widthPixels
						: dm.heightPixels;
				screenWidth = dm.widthPixels > dm.heightPixels ? dm.widthPixels
						: dm.heightPixels;
			}
			// Chooses external storage when it is mounted and the Activity's cache directory
			// otherwise, so the app data root follows the same choice.
			ELDir.setPATH(ELDir.isSDCard() ? Environment.getExternalStorageDirectory().getPath():context.getCacheDir().getPath());
			
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			IMEI = tm.getDeviceId();
		}
		
		// On every call, auto overwrites the values with the display's current raw metrics, even
		// when the block above was skipped.
		if (orientation==Orientation.auto) {
			DisplayMetrics  dm = getScreenMetrics(context);
			screenDensity = dm.density;
			screenHeight =  dm.heightPixels;
			screenWidth = dm.widthPixels;
		}
					
	}
	
	/**
	 * 获得屏幕相关参数
	 * @param context
	 */
	public static DisplayMetrics getScreenMetrics(Activity context){
		DisplayMetrics  dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	public static String getAppDataRoot() {
		if (appDataRoot == null) {
			// Reads ELDir's PATH only once. A root set after the first call is not picked up,
			// because the result is cached.
			File root = new File(ELDir.getPATH(),ELApplication.getInstance().getAppName()+File.separator);
			if (!root.exists()) {
				root.mkdirs();
			}
			appDataRoot = root.getPath();
		}
		return appDataRoot;
	}
	
	public static String getJsonRoot() {
		// Concatenates onto appDataRoot as it stands, so getAppDataRoot has to be called before
		// this.
		return appDataRoot + File.separator + "json/";
	}
	
	public static String getImageRoot() {
		return appDataRoot + File.separator + "img/";
	}
	
	/**
	 * 获得property内容，
	 * 
	 * @param name
	 *            String 属性名，如mobicrm.xxx。
	 * @return String 属性值。
	 */
	public static String getProperty(String name) {
		if (properties == null) {
			properties = ELProperties.getInstance();
		}
		return properties.get(name);
	}

	public static String getProperty(String name, String defaultValue) {
		if (properties == null) {
			properties = ELProperties.getInstance();
		}
		String value = properties.get(name);
		// Only a missing (null) value falls back. An empty string is returned as is.
		if (value == null)
			value = defaultValue;
		return value;
	}

	public static int getIntProperty(String name, int defaultValue) {
		String value = getProperty(name);
		if (value != null) {
			try {
				// A value that does not parse, such as "12a", leaves the default in place.
				defaultValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	public static long getLongProperty(String name, long defaultValue) {
		String value = getProperty(name);
		if (value != null) {
			try {
				defaultValue = Long.parseLong(value);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	public static boolean getBooleanProperty(String name) {
		// A missing property gives false, because Boolean.valueOf(null) is false. Only "true", in
		// any letter case, gives true.
		return Boolean.valueOf(getProperty(name));
	}

	public static boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		// A present but non-"true" value, such as "yes", gives false rather than the default.
		return value != null ? Boolean.valueOf(value) : defaultValue;
	}

	
	/**
	 * 左前缀获得property的名字列表
	 * 
	 * @param parent
	 *            String 父属性名，如mobicrm.xxx.children。
	 * @return List 子属性名的集合。
	 */
	public static List<String> getPropertyNames(String parent) {
		if (properties == null) {
			properties = ELProperties.getInstance();
		}
		// Copied into a new ArrayList, so changing the returned list does not touch the store's
		// collection.
		return new ArrayList<String>(properties.getChildrenNames(parent));
	}
	
	/**
	 * 左前缀获得property的内容列表
	 * 
	 * @param parent
	 *            String 父属性名，如 mobicrm.newsFavaryteGroupId 。
	 * @return List 子属性值的集合。
	 */
	public static List<String> getProperties(String parent) {
		if (properties == null) {
			properties = ELProperties.getInstance();
		}
		Collection<String> propertyNames = properties.getChildrenNames(parent);
		List<String> values = new ArrayList<String>();
		for (String propertyName : propertyNames) {
			String value = getProperty(propertyName);
			// Names whose value is null are skipped, so this list can be shorter than
			// getPropertyNames(parent).
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * 获得property的名字列表。
	 * 
	 * @return List 所有属性名的集合。
	 */
	public static List<String> getPropertyNames() {
		if (properties == null) {
			properties = ELProperties.getInstance();
		}
		return new ArrayList<String>(properties.getPropertyNames());
	}

	public static void setProperty(String name, String value) {
		if (properties == null) {
			properties = ELProperties.getInstance();
		}
		properties.put(name, value);
	}
		
	/**
	 * 设置属性
	 * 
	 * @param map
	 *            Map 属性集。
	 */
	public static void setProperties(Map<String, String> map) {
		if (properties == null) {
			properties = ELProperties.getInstance();
		}
		properties.putAll(map);
	}

	/**
	 * 清除属性。
	 * 
	 * @param name
	 *            String 清除property的名字，如mobicrm.xxx。
	 */
	public static void deleteProperty(String name) {
		if (properties == null) {
			properties = ELProperties.getInstance();
		}
		properties.remove(name);
	}

}
