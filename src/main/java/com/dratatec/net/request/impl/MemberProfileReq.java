/*
 * Fetches one member's profile as a single MemberProfile. The constructor sets the session key and
 * the member ID, and send() posts them to the member-info endpoint and returns the object from
 * JSONParser.doParse.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MemberProfile;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class MemberProfileReq extends ReltcokeRequest<MemberProfile> {
	
	private static final String URL = GlabAffairConfig.HOST +"API_MemberInfo.html";
	
	public MemberProfileReq(String memberId) {
		super("POST");
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		// memberId is passed through unchanged, with no encoding or checking.
		setRequestParam("MemberID", memberId);
	}

	@Override
	public MemberProfile send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {
		
		// Here the TypeToken is the plain MemberProfile type, which matches a single-object parse
		// rather than a list.
		JSONParser<MemberProfile> parser = new JSONParser<MemberProfile>(MemberProfile.class,
				new  TypeToken<MemberProfile>() {}.getType(), send(URL));
		
		return parser.doParse();
	}

}
