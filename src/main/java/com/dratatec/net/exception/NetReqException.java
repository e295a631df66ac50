/*
 * A checked exception that pairs an int code with its message; the message-only constructor uses
 * UNKNOWN_ERROR.
 */
package com.dratatec.net.exception;

/**
 * 网络请求异常：code为服务器返回的state或NREConstant中的错误码，message为错误描述
 */
public class NetReqException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 只有描述、没有错误码时使用的错误码（数据错误、地址错误）
	 */
	public static final int UNKNOWN_ERROR = -1;

	private int mCode;

	public NetReqException(int code, String message) {
		super(message);
		mCode = code;
	}

	public NetReqException(String message) {
		this(UNKNOWN_ERROR, message);
	}

	public String getErrorMessage() {
		return getMessage();
	}

	/**
	 * The code is returned as text, so UNKNOWN_ERROR reads as "-1".
	 */
	public String getErrorCode() {
		return String.valueOf(mCode);
	}
}
