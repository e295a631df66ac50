/*
 * Fetches the list of work periods for one object type: the constructor fills the POST parameters,
 * and send() posts them to API_WorktimeList.html and turns the reply into an ArrayList of
 * PeriodItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.PeriodItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class PeriodReq extends ReltcokeRequest<ArrayList<PeriodItem>> {

	private static final String URL = GlabAffairConfig.HOST + "API_WorktimeList.html";

	public PeriodReq(String tableTypeId) {
		super("POST");

		// The session key is read from the ELSharePrefence singleton once, when the request is
		// built, not when send() runs.
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("ObjectTypeID", tableTypeId);
	}

	@Override
	public ArrayList<PeriodItem> send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException {
		// The anonymous TypeToken subclass keeps the generic ArrayList<PeriodItem> type, which
		// erasure would otherwise lose, and is passed along with the element class and the raw
		// reply of send(URL).
		JSONParser<PeriodItem> jsParser = new JSONParser<PeriodItem>(PeriodItem.class, new TypeToken<ArrayList<PeriodItem>>() {
		}.getType(), send(URL));
		return jsParser.doParseToList();
	}

}
