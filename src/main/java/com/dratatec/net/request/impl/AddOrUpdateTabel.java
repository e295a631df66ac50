/*
 * Posts a table's fields and the stored session key to API_EditObject.html and parses the JSON
 * reply into a MainItem. The same constructor serves both adding and updating, depending on the
 * ObjectID passed.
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

public class AddOrUpdateTabel extends ReltcokeRequest<MainItem> {
	private static final String URL = GlabAffairConfig.HOST+"API_EditObject.html";
	public AddOrUpdateTabel(String tabelId,String name, String typeID,String personNum, String location,
			String remark) {
		super(METHOD_POST);
		// The base class form-encodes every value as UTF-8 in the order added. A null value is
		// still added as a pair.
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("ObjectID", tabelId);
		setRequestParam("Name", name);
		setRequestParam("ObjectTypeID",  typeID);
		setRequestParam("NumberOfPeople",  personNum);
		setRequestParam("Location", location);
		setRequestParam("Remarks", remark);

	}
	
	@Override
	public MainItem send() throws ClientProtocolException,
			IOException, CancellationException,
			IllegalArgumentException, NetReqException {
		// No cache flag is set, so the reply always comes from the network.
		JSONParser<MainItem> jsonParser = new JSONParser<MainItem>(send(URL));
		return jsonParser.doParse();
	}
}
