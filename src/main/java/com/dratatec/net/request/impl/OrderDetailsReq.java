/*
 * Fetches the details of one order by its ID and returns them as a single DishAnalysis. The
 * constructor sets the session key and the order ID, and send() posts them to the order-detail
 * endpoint and parses the response with doSimpleParse.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.DishAnalysis;
import com.dratatec.cantinbooking.analysis.bean.TakeoutOrderDetailsItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class OrderDetailsReq extends ReltcokeRequest<DishAnalysis> {

	private static final String URL = GlabAffairConfig.HOST
			+ "API_getOrderDetail.html";

	public OrderDetailsReq(String orderid) {
		super("POST");
		setRequestParam("SessionKey", ELSharePrefence.getInstance()
				.getSessionKey());
		setRequestParam("OrderID", orderid);
	}

	@Override
	public DishAnalysis send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {
		// The TypeToken is DishAnalysis itself rather than a list, matching the single object that
		// doSimpleParse returns.
		JSONParser<DishAnalysis> parser = new JSONParser<DishAnalysis>(
				DishAnalysis.class, new TypeToken<DishAnalysis>() {
				}.getType(), send(URL));
		return parser.doSimpleParse();
	}

}
