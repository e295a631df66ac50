/*
 * Fetches the order records for one date as a list of MyOrderItem. The date and the stored session
 * key are POST parameters set in the constructor, and send() posts them and turns the response
 * into a list through JSONParser.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class ManagerOrderListReq extends ReltcokeRequest<ArrayList<MyOrderItem>> {

	private static final String URL = GlabAffairConfig.HOST
			+ "API_GetMyOrderRecords.html";

	public ManagerOrderListReq(String date) {
		super("POST");
		setRequestParam("Date", date);
		// The session key is read when the request is built, so a request created before a new
		// login sends the old key.
		setRequestParam("SessionKey", ELSharePrefence.getInstance()
				.getSessionKey());
	}

	@Override
	public ArrayList<MyOrderItem> send() throws ClientProtocolException,
			IOException, CancellationException, IllegalArgumentException,
			NetReqException {
		JSONParser<MyOrderItem> parser = new JSONParser<MyOrderItem>(
				MyOrderItem.class, new TypeToken<ArrayList<MyOrderItem>>() {
				}.getType(), send(URL));
		return parser.doParseToList();
	}

}
