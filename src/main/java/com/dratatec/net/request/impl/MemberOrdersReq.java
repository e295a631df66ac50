/*
 * Fetches one page of a member's order records, optionally bounded by start and end dates, as a
 * list of MyOrderItem. The constructor builds the POST parameters, and send() posts them and
 * parses the response with JSONParser.doParseToList.
 */
package com.dratatec.net.request.impl;

import android.text.TextUtils;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MyOrderItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class MemberOrdersReq extends ReltcokeRequest<ArrayList<MyOrderItem>> {

	private static final String URL = GlabAffairConfig.HOST
			+ "API_GetMemberOrderRecords.html";

	public MemberOrdersReq(String memberId,String starttime,String endtime,String index) {
		super("POST");
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("MemberID", memberId);
		// Each date bound is sent only when it is non-empty, so passing null or "" for either one
		// leaves that bound out of the request.
		if(!TextUtils.isEmpty(starttime)){
			setRequestParam("StartDate", starttime);
		}
		if(!TextUtils.isEmpty(endtime)){
			setRequestParam("EndDate", endtime);
		}
		// PageIndex is always sent as the caller's string, unchanged and unchecked.
		setRequestParam("PageIndex", index);
	}

	@Override
	public ArrayList<MyOrderItem> send() throws ClientProtocolException,
			IOException, CancellationException, IllegalArgumentException,
			NetReqException {
		JSONParser<MyOrderItem> parser = new JSONParser<MyOrderItem>(
				MyOrderItem.class, new TypeToken<ArrayList<MyOrderItem>>() {
				}.getType(), send(URL));
		return parser.doParseToList();
	}

}
