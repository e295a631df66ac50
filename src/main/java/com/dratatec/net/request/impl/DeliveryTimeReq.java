/*
 * Fetches the delivery-time settings for one date as a list of DeliveryTimeItem. The constructor
 * fills in the request parameters, and send() issues the GET through the base class and hands the
 * response to JSONParser, which parses it as a list.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.DeliveryTimeItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class DeliveryTimeReq extends ReltcokeRequest<ArrayList<DeliveryTimeItem>> {

	private static final String URL = GlabAffairConfig.HOST
			+ "API_getShopDistributionSetting.html";

	public DeliveryTimeReq(String date) {
		super("GET");
		// The session key is read once, when the request is built, so a key stored after
		// construction is not sent by this instance.
		setRequestParam("SessionKey", ELSharePrefence.getInstance()
				.getSessionKey());
		setRequestParam("DistributionDate", date);

	}

	@Override
	public ArrayList<DeliveryTimeItem> send() throws ClientProtocolException,
			IOException, CancellationException, IllegalArgumentException,
			NetReqException {
		// The anonymous TypeToken subclass keeps the full ArrayList<DeliveryTimeItem> type at
		// runtime, which erasure would otherwise drop.
		JSONParser<DeliveryTimeItem> parser = new JSONParser<DeliveryTimeItem>(
				DeliveryTimeItem.class,
				new TypeToken<ArrayList<DeliveryTimeItem>>() {
				}.getType(), send(URL));
		return parser.doParseToList();
	}

}
