/*
 * Posts a month value and the stored session key to API_GetMonthOrderCount.html and parses the
 * JSON reply into a list of DateReservationItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.DateReservationItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

/**
 * 一月的预定信息
 */
public class DateResListReq extends ReltcokeRequest<ArrayList<DateReservationItem>> {
	private static final String URL = GlabAffairConfig.HOST+"API_GetMonthOrderCount.html";
	public DateResListReq(String date) {
		super(METHOD_POST);
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("Month", date);
	}
	@Override
	public ArrayList<DateReservationItem> send() throws ClientProtocolException,
			IOException, CancellationException, IllegalArgumentException,
			NetReqException {
		// The TypeToken keeps the full generic type ArrayList<DateReservationItem>, which a plain
		// class literal cannot express because of erasure.
		Type type = new TypeToken<ArrayList<DateReservationItem>>(){}.getType();
		JSONParser<DateReservationItem> jsonParser = new JSONParser<DateReservationItem>(DateReservationItem.class,type,send(URL));
		// doParseToList uses that list type together with the element class to build the returned
		// ArrayList.
		return jsonParser.doParseToList();
	}

}
