/*
 * Loads the member list for the current session as MemberItem objects. The constructor adds only
 * the session key, and send() posts it to the member-list endpoint and lets JSONParser build the
 * list from the response.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class MemberListReq extends ReltcokeRequest<ArrayList<MemberItem>> {
	
	private static final String URL = GlabAffairConfig.HOST +"API_MemberList.html";
	
	public MemberListReq( ) {
		super("POST");
		// The key is read from ELSharePrefence once, at construction.
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
	}

	@Override
	public ArrayList<MemberItem> send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {
		
		// The TypeToken carries ArrayList<MemberItem>, so the list parse gets the element class
		// despite erasure.
		JSONParser<MemberItem> parser = new JSONParser<MemberItem>(MemberItem.class,
				new  TypeToken<ArrayList<MemberItem>>() {}.getType(), send(URL));
		
		return parser.doParseToList();
	}

}
