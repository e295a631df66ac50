/*
 * Fetches one page of dishes for a dish type: the constructor URL-encodes the session key, type id
 * and page index as POST parameters, and send() posts them to API_getProductCatList.html, reads
 * Page from the raw reply and stores it with the parsed dish list in one TakeoutDish.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDish;
import com.dratatec.cantinbooking.analysis.bean.TakeoutDishItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeoutDishReq extends ReltcokeRequest<TakeoutDish> {
	private static final String URL = GlabAffairConfig.HOST + "API_getProductCatList.html";

	public TakeoutDishReq(String sessionKey, int dishTypeId, int pageIndex) {
		super("POST");

		try {
			setRequestParam("SessionKey", URLEncoder.encode(sessionKey, "utf-8"));
			// Integer.toString gives plain decimal text, e.g. 3 gives "3" and -1 gives "-1", which
			// URL encoding leaves unchanged.
			setRequestParam("DishTypeID", URLEncoder.encode(Integer.toString(dishTypeId), "utf-8"));
			setRequestParam("Page", URLEncoder.encode(Integer.toString(pageIndex), "utf-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public TakeoutDish send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException {
		JSONParser<TakeoutDishItem> jsParser = new JSONParser<TakeoutDishItem>(TakeoutDishItem.class, new TypeToken<ArrayList<TakeoutDishItem>>() {
		}.getType(), send(URL));

		TakeoutDish dish = new TakeoutDish();

		try {
			JSONObject obj = new JSONObject(jsParser.getRsp());
			// getInt throws when Page is absent or not numeric, with no has() check first, and the
			// catch then leaves dish.page at the value the new TakeoutDish started with.
			dish.page = obj.getInt("Page");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The list is parsed from the same reply even when reading Page failed.
		dish.list = jsParser.doParseToList();
		return dish;
	}

}
