/*
 * Posts a member ID and the stored session key to API_DeleteMember.html and parses the JSON reply
 * into a MemberItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class DelMemberReq extends ReltcokeRequest<MemberItem> {
	private static final String URL = GlabAffairConfig.HOST+"API_DeleteMember.html";
	/**
	 * The member ID goes out as a UTF-8 form field, with no encoding of its own here.
	 */
	public DelMemberReq(String memberId) {
		super(METHOD_POST);
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("MemberID",  memberId);
	}
	
	@Override
	public MemberItem send() throws ClientProtocolException,
			IOException, CancellationException,
			IllegalArgumentException, NetReqException {
		// With no cache flag set, the reply stream always comes from the network.
		JSONParser<MemberItem> jsonParser = new JSONParser<MemberItem>(send(URL));
		return jsonParser.doParse();
	}
}
