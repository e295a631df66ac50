/*
 * Fetches the member levels as a list of MemberLevel. The constructor stores only the session key
 * taken from ELSharePrefence, and send() performs the GET and converts the response through
 * JSONParser.doParseToList.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MemberLevel;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class GetMemberLevelsReq extends ReltcokeRequest<ArrayList<MemberLevel>> {


	private static final String URL = GlabAffairConfig.HOST + "API_GetMemberlevel.html";

	public GetMemberLevelsReq() {
		super("GET");
		// The key is read at construction time, so a new request must be created after the stored
		// session key changes.
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
	}

	@Override
	public ArrayList<MemberLevel> send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {

		JSONParser<MemberLevel> parser = new JSONParser<MemberLevel>(MemberLevel.class,
				new TypeToken<ArrayList<MemberLevel>>() {
				}.getType(), send(URL));

		return parser.doParseToList();
	}

}
