/*
 * Holds the server's result state as text, and getState returns it unchanged.
 */
package com.dratatec.cantinbooking.analysis.bean;

/**
 * 服务器返回的结果状态，state以文本保存
 */
public class PublicData {

	public String state;

	public String getState() {
		return state;
	}
}
