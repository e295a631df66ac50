/*
 * Loads the detail of one order, identified by its ID, and returns it as a single DishAnalysis.
 * Parameters are set in the constructor, and send() performs a GET against the order-detail
 * endpoint and passes the response to JSONParser.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.DishAnalysis;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class DishOrderListReq extends ReltcokeRequest<DishAnalysis> {

	private static final String URL = GlabAffairConfig.HOST
			+ "API_GetOrderDetail.html";

	public DishOrderListReq(String orderid) {
		super("GET");
		setRequestParam("OrderID", orderid);
		// The session key is taken from ELSharePrefence at construction time, not when send()
		// runs.
		setRequestParam("SessionKey", ELSharePrefence.getInstance()
				.getSessionKey());
	}

	@Override
	public DishAnalysis send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {
		// The parser receives the class, a TypeToken type and the response from send(URL), and the
		// result of doSimpleParse is returned unchanged.
		JSONParser<DishAnalysis> parser = new JSONParser<DishAnalysis>(
				DishAnalysis.class, new TypeToken<ArrayList<DishAnalysis>>() {
				}.getType(), send(URL));
		return parser.doSimpleParse();
	}

}
