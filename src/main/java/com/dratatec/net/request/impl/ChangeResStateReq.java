/*
 * Posts an order ID, a new status and the stored session key to API_OrderUpdate.html and parses
 * the JSON reply into a ReservationItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.ReservationItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

/**
 * 更改预定的状态
 */
public class ChangeResStateReq extends ReltcokeRequest<ReservationItem> {
	
	private static final String URL = GlabAffairConfig.HOST
			+ "API_OrderUpdate.html";
	
	public ChangeResStateReq(String OrderId, String state) {
		super(METHOD_POST);
		// These three pairs go out as a UTF-8 form body because the list is non-empty.
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("OrderID", OrderId);
		setRequestParam("Status", state);
		
	}
	@Override
	public ReservationItem send() throws ClientProtocolException,
			IOException, CancellationException, IllegalArgumentException,
			NetReqException {
		// The body stream from send(URL) is handed straight to JSONParser.
		JSONParser<ReservationItem> jsonParser = new JSONParser<ReservationItem>(send(URL));
		return jsonParser.doParse();
	}

}
