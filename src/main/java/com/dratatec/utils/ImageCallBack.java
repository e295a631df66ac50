package com.dratatec.utils;

/**
 * 图片下载的监听回调
 * 
 *
 */
public interface ImageCallBack {
	
	/**
	 * 下载成功后调用
	 * @param url 完整地址
	 * @param param 回传参数
	 */
	public void success(String url, Object param);
	
	/**
	 * 下载失败后调用
	 * @param url 完整地址
	 * @param param 回传参数
	 */
	public void fail(String url, Object param);
	/**
	 * Same arguments as success and fail, for a cancelled load.
	 */
	public void cancel(String url, Object param);
}
