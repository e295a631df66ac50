/*
 * Fetches a page of delivery orders for one delivery date: the constructor builds GET parameters,
 * and send() requests API_getDistributionOrderList.html, reads the page total from the raw reply,
 * then parses the order items, returning both in one TakeoutDishOrder.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishOrder;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishOrderItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeoutDishOrderListReq extends ReltcokeRequest<TakeoutDishOrder> {

	private static final String URL = GlabAffairConfig.HOST + "API_getDistributionOrderList.html";

	/**
	 * Page must parse as an int, so null or text like "abc" throws NumberFormatException from this
	 * constructor. When sent, Page is URL-encoded once, the other two a second time.
	 */
	public TakeoutDishOrderListReq(String Addtime, String Page) {
		super("GET");

		try {
			// A null session key or Addtime makes URLEncoder.encode throw NullPointerException,
			// which this catch does not handle.
			setRequestParam("SessionKey", URLEncoder.encode(ELSharePrefence.getInstance().getSessionKey(), "utf-8"));
			setRequestParam("DistributionDate", URLEncoder.encode(Addtime, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// a page of -1 means no paging
		if (Integer.parseInt(Page) != -1)
			setRequestParam("Page", Page);
	}

	@Override
	public TakeoutDishOrder send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException {
		// The reply is fetched once, and the same text is read twice below: first as a JSONObject
		// for TotalPage, then by doParseToList for the items.
		JSONParser<TakeoutDishOrderItem> jsParser = new JSONParser<TakeoutDishOrderItem>(TakeoutDishOrderItem.class,
				new TypeToken<ArrayList<TakeoutDishOrderItem>>() {
				}.getType(), send(URL));

		TakeoutDishOrder dishOrder = new TakeoutDishOrder();
		try {
			JSONObject json = new JSONObject(jsParser.getRsp());
			// A reply without TotalPage sets 0 rather than failing.
			if (json.has("TotalPage")) {
				dishOrder.TotalPage = json.getInt("TotalPage");

			} else {
				dishOrder.TotalPage = 0;
			}
		} catch (JSONException e) {
			// Reached when the reply is not a JSON object or TotalPage is not a number; TotalPage
			// then keeps the value the new TakeoutDishOrder started with, and the list is still
			// parsed.
			e.printStackTrace();
		}

		dishOrder.DishOrderList = jsParser.doParseToList();
		return dishOrder;
	}
}
