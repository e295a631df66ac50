/*
 * Logs a phone call: the constructor sets the session key, phone number, call type and start time
 * as POST parameters, and send() posts them to API_AddCallHistory.html and parses the reply into a
 * UserItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.UserItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class RecordPhoneCall extends ReltcokeRequest<UserItem> {

	private static final String URL = GlabAffairConfig.HOST + "API_AddCallHistory.html";

	public RecordPhoneCall(String phone, String callType, String beginTime) {
		super("POST");

		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		// Phone and CallType are set as given, without URL encoding; only BeginTime is encoded
		// below.
		setRequestParam("Phone", phone);
		setRequestParam("CallType", callType);

		try {
			// Encoding turns ":" into "%3A" and a space into "+", so "10:30 am" is sent as
			// "10%3A30+am"; a null beginTime throws NullPointerException out of the constructor.
			setRequestParam("BeginTime", URLEncoder.encode(beginTime, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public UserItem send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException {
		// Only the reply text is given to JSONParser here, with no class or type argument.
		JSONParser<UserItem> jsParser = new JSONParser<UserItem>(send(URL));
		return jsParser.doParse();
	}
}
