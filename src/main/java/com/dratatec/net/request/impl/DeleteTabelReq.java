/*
 * Posts a table's ObjectID and the stored session key to API_DeleteObject.html and parses the JSON
 * reply into a MainItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class DeleteTabelReq extends ReltcokeRequest<MainItem> {

	private static final String URL = GlabAffairConfig.HOST
			+ "API_DeleteObject.html";

	/**
	 * The ObjectID name matches the field that AddOrUpdateTabel sends.
	 */
	public DeleteTabelReq(String tabelId) {
		super(METHOD_POST);
		setRequestParam("SessionKey", ELSharePrefence.getInstance()
				.getSessionKey());
		setRequestParam("ObjectID", tabelId);
	}

	@Override
	public MainItem send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException,
			NetReqException {
		// The reply stream from send(URL) is handed straight to JSONParser.
		JSONParser<MainItem> jsonParser = new JSONParser<MainItem>(send(URL));
		return jsonParser.doParse();
	}

}
