/*
 * Posts a delivery order ID and the stored session key to API_DeleteDistributionOrder.html and
 * parses the JSON reply into a PublicData.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.PublicData;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class DeleteTakeoutDishOrder extends ReltcokeRequest<PublicData> {
	private static final String URL = GlabAffairConfig.HOST
			+ "API_DeleteDistributionOrder.html";

	/**
	 * The ID is added before the session key, so the form body lists it first.
	 */
	public DeleteTakeoutDishOrder(String id) {
		super(METHOD_POST);
		setRequestParam("ID", id);
		setRequestParam("SessionKey", ELSharePrefence.getInstance()
				.getSessionKey());
	}

	@Override
	public PublicData send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {
		// Only the class is given here. The type argument is null, unlike ComfirmDeliveryOrderReq,
		// which passes a TypeToken type to the same doSimpleParse.
		JSONParser<PublicData> jsonParser = new JSONParser<PublicData>(
				PublicData.class, null, send(URL));
		return jsonParser.doSimpleParse();
	}

}
