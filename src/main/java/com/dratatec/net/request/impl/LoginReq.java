/*
 * Logs an administrator in with a login name and a password, and returns the parsed UserItem. The
 * constructor URL-encodes the name and sends the password only in the form returned by MD5.md5.
 * send() posts these to the admin-login endpoint.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.UserItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.MD5;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class LoginReq extends ReltcokeRequest<UserItem> {

	private static String URL = GlabAffairConfig.HOST+"API_AdminLogin.html";
	
	public LoginReq(String loginName,String pwd,String SSO_key) {
		super("POST");
		
		try {
			setRequestParam("LoginName", URLEncoder.encode(loginName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		setRequestParam("Password", MD5.md5(pwd));
	}
	
	@Override
	public UserItem send() throws ClientProtocolException, IOException,
	CancellationException, IllegalArgumentException, NetReqException {
		// No TypeToken is given here: the parser is built with null for the type, and doParse
		// produces the single UserItem.
		JSONParser<UserItem> parser = new JSONParser<UserItem>(
				UserItem.class, null, send(URL));
		return parser.doParse();
	}

}
