/*
 * Fetches the list of object types: the constructor adds only the session key, and send() posts it
 * to API_ObjectTypeList.html and parses the reply into an ArrayList of TabelTypeItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.TabelTypeItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class TabelTypeReq extends ReltcokeRequest<ArrayList<TabelTypeItem>> {

	private static final String URL = GlabAffairConfig.HOST + "API_ObjectTypeList.html";

	public TabelTypeReq() {
		super("POST");

		// The session key is read from ELSharePrefence when the request is built, not when send()
		// runs.
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
	}

	@Override
	public ArrayList<TabelTypeItem> send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException {
		// The TypeToken carries the generic list type past erasure, and the element class is
		// passed with it.
		JSONParser<TabelTypeItem> jsParser = new JSONParser<TabelTypeItem>(TabelTypeItem.class, new TypeToken<ArrayList<TabelTypeItem>>() {
		}.getType(), send(URL));
		return jsParser.doParseToList();
	}
}
