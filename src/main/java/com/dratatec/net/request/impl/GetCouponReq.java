/*
 * Retrieves the coupon list for the current session as CouponItem objects. The only parameter is
 * the session key, read in the constructor, and send() issues a GET and lets JSONParser turn the
 * response into a list.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.CouponItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class GetCouponReq extends ReltcokeRequest<ArrayList<CouponItem>> {


	private static final String URL = GlabAffairConfig.HOST + "API_GetCoupon.html";

	public GetCouponReq() {
		super("GET");
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
	}

	@Override
	public ArrayList<CouponItem> send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {

		// The anonymous TypeToken subclass preserves ArrayList<CouponItem> at runtime, so the
		// parser is given the element type of the list.
		JSONParser<CouponItem> parser = new JSONParser<CouponItem>(CouponItem.class,
				new TypeToken<ArrayList<CouponItem>>() {
				}.getType(), send(URL));

		return parser.doParseToList();
	}

}
