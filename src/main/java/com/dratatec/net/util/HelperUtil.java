/*
 * Two overloads copy the connection and receive timeouts from BasicServiceParams onto either an
 * Apache HttpClient or a commons-httpclient client.
 */
package com.dratatec.net.util;

import com.dratatec.net.param.BasicServiceParams;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络组件的辅助方法
 */
public class HelperUtil {

	/**
	 * 将服务参数中的超时设置到HttpClient上。连接超时对应建立连接，接收超时对应读取数据；
	 * HttpClient没有单独的发送超时，发送超时不在此设置。
	 * 
	 * @param params
	 *            服务参数
	 * @param client
	 *            需要设置的HttpClient
	 */
	public static void applyServiceParams(BasicServiceParams params, HttpClient client) {
		HttpParams httpParams = client.getParams();
		// Times are in milliseconds; a 0 in the params means no timeout to HttpClient.
		HttpConnectionParams.setConnectionTimeout(httpParams, params.getDefaultConnTimeout());
		HttpConnectionParams.setSoTimeout(httpParams, params.getDefaultRecvTimeout());
	}

	/**
	 * 将服务参数中的超时设置到commons-httpclient的HttpClient上（上传使用）。
	 * 
	 * @param params
	 *            服务参数
	 * @param client
	 *            需要设置的HttpClient
	 */
	public static void applyServiceParams(BasicServiceParams params,
			org.apache.commons.httpclient.HttpClient client) {
		// These are set on the connection manager's params, so they apply to every connection it
		// opens rather than to a single method.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(params.getDefaultConnTimeout());
		client.getHttpConnectionManager().getParams().setSoTimeout(params.getDefaultRecvTimeout());
	}
}
