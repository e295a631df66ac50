/*
 * Keeps the message text for the network result codes, where each public int constant names an
 * outcome and a private String holds its text. Every message starts as an empty string until a
 * setter fills it, either with a literal or with an Android string resource looked up through the
 * Context given to the constructor. The send path in AbstractNetworkService reads these getters
 * through ELApplication.mNREConstant to build the message of each NetReqException it throws.
 */
package com.dratatec.net.exception;

import android.content.Context;

/** 
 *	单独提出错误描述，方便修改本地化语言描述
 *
 */
public class NREConstant {
	
	/**
	 * The Context is kept only for the int setters, which call getString on it, so those setters
	 * need a non-null Context here.
	 */
	public NREConstant(Context cxt) {
		mCxt = cxt;
	}
	
	// [ERROR INFORMATION]
	
	public static final int NETWORK_ERROR = -101;
	/**
	 * Stays "" until a setter runs, so getNetwork_error returns an empty message if nothing was
	 * configured.
	 */
	private String network_error = "";

	public static final int NETWORK_TIMEOUT = -103;
	private String network_time = "";

	// [ERROR INFORMATION END]
	
	// [OPTION INFORMATION]
	public static final int OPEARTOR_CANCEL = -102;
	private String operation_cancel = "";
	
	public void setOperation_cancel(String operation_cancel) {
		this.operation_cancel = operation_cancel;
	}

	// [OPTION INFORMATION END]
	
	// [OPTION INFORMATION]
	public static final int UPLOAD_SUCCESS = 100;
	private String upload_success = "";
	
	public void setUpload_success(String upload_success) {
		this.upload_success = upload_success;
	}

	public static final int UPLOAD_FAIL = -100;		
	private String upload_fail = "";
	
	public void setUpload_fail(String upload_fail) {
		this.upload_fail = upload_fail;
	}
	
	// [OPTION INFORMATION END]
	
	private Context mCxt = null ;
	
	// [SETTER]
	public void setNetwork_error(String network_error) {
		this.network_error = network_error;
	}
	public void setNetwork_time(String network_time) {
		this.network_time = network_time;
	}
	
	/**
	 * Resolves the resource id through the stored Context; an id the resources do not hold makes
	 * Android throw instead of storing text.
	 */
	public void setNetwork_error(int sid) {
		this.network_error = mCxt.getString(sid);
	}
	
	
	public void setNetwork_time(int sid) {
		this.network_time = mCxt.getString(sid);
	}
	
	public void setOperation_cancel(int sid) {
		this.operation_cancel = mCxt.getString(sid);
	}
	
	public void setUpload_success(int sid) {
		this.upload_success = mCxt.getString(sid);
	}
	
	public void setUpload_fail(int sid) {
		this.upload_fail = mCxt.getString(sid);
	}
	
	// [SETTER END]
	
	// [GETTER]

	public String getNetwork_error() {
		return network_error;
	}


	public String getNetwork_time() {
		return network_time;
	}


	public String getOperation_cancel() {
		return operation_cancel;
	}
	
	public String getUpload_success() {
		return upload_success;
	}
	
	public String getUpload_fail(){
		return upload_fail;
	}

	// [GETTER END]
	
}
