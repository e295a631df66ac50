/*
 * Requests a verification code for a member and a balance amount, and returns the parsed
 * VerificationCodeAnalysis. Unlike the other requests here, the session key is passed in by the
 * caller, and every value is URL-encoded before being stored as a POST parameter.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.VerificationCodeAnalysis;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class GetVerificationCodeReq extends ReltcokeRequest<VerificationCodeAnalysis> {

	private static final String URL = GlabAffairConfig.HOST + "API_GetCode.html";

	public GetVerificationCodeReq(String sessionKey,int memberID,float use_balance) {
		super("POST");
		try {
			setRequestParam("SessionKey", URLEncoder.encode(sessionKey, "utf-8"));
			// Numbers become text before encoding: a memberID of 42 is sent as "42", and a
			// use_balance of 12.5f as "12.5".
			setRequestParam("MemberID", URLEncoder.encode(Integer.toString(memberID),"utf-8"));
			setRequestParam("Balance", URLEncoder.encode(Float.toString(use_balance),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public VerificationCodeAnalysis send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {

		JSONParser<VerificationCodeAnalysis> parser = new JSONParser<VerificationCodeAnalysis>(
				VerificationCodeAnalysis.class, send(URL));

		return parser.doSimpleParse();
	}

}
