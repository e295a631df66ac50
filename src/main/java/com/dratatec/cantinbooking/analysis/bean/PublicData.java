package com.dratatec.cantinbooking.analysis.bean;

/**
 * 只有状态和描述的服务器返回结果，state以文本保存
 */
public class PublicData {

	public String state;
	public String message;

	public String getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}
}
