/*
 * Posts a member's fields and the stored session key to API_EditMember.html and parses the JSON
 * reply into a MemberItem. The base class form-encodes the parameters as UTF-8. No cache flag is
 * set, so each send goes to the network.
 */
package com.dratatec.net.request.impl;

import android.text.TextUtils;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MemberItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class AddOrUpdateMemberReq extends ReltcokeRequest<MemberItem> {
	private static final String URL = GlabAffairConfig.HOST+"API_EditMember.html";
	
	public AddOrUpdateMemberReq(String Name, String Sex, String Phone,
			String MemberID, String UserID, String ObjectID, String MemberNum,
			String MemberCardNum, String memberLevel) {
		super(METHOD_POST);

		setRequestParam("MemberID", MemberID);
		setRequestParam("UserID", UserID);
		setRequestParam("MemberNum", MemberNum);
		// The card number, the ObjectID and the level are all sent only when memberLevel is
		// non-empty, whatever their own values are. With an empty level, 7 parameters go out; with
		// a level, 10 go out.
		if (!TextUtils.isEmpty(memberLevel)) {
			setRequestParam("MemberCardNum", MemberCardNum);
		}
		if (!TextUtils.isEmpty(memberLevel)) {
			setRequestParam("ObjectID", ObjectID);
		}
		setRequestParam("Name", Name);
		setRequestParam("Sex", Sex);
		setRequestParam("Phone", Phone);
		if (!TextUtils.isEmpty(memberLevel)) {
			setRequestParam("MemberLevelID", memberLevel);
		}
		setRequestParam("SessionKey", ELSharePrefence.getInstance()
				.getSessionKey());
	}
	
	@Override
	public MemberItem send() throws ClientProtocolException,
			IOException, CancellationException,
			IllegalArgumentException, NetReqException {
		// send(URL) returns the response body stream, and JSONParser reads the MemberItem from it.
		JSONParser<MemberItem> jsonParser = new JSONParser<MemberItem>(send(URL));
		return jsonParser.doParse();
	}
}
