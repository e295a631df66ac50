/*
 * Fetches a member's spending history, optionally limited by start and end times, as a list of
 * SpendItem. The constructor builds the POST parameters, and send() posts them and parses the
 * response into a list.
 */
package com.dratatec.net.request.impl;

import android.text.TextUtils;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.SpendItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class MemberSpendingReq extends ReltcokeRequest<ArrayList<SpendItem>> {

	private static final String URL = GlabAffairConfig.HOST + "API_GetSpendingHistory.html";

	public MemberSpendingReq(String memberId, String starttime, String endtime) {
		super("POST");
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("MemberID", memberId);
		// Null or empty bounds are left out, and the keys here are StartTime and EndTime, unlike
		// StartDate and EndDate in MemberOrdersReq.
		if (!TextUtils.isEmpty(starttime)) {
			setRequestParam("StartTime", starttime);
		}
		if (!TextUtils.isEmpty(endtime)) {
			setRequestParam("EndTime", endtime);
		}
	}

	@Override
	public ArrayList<SpendItem> send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {

		// The TypeToken keeps ArrayList<SpendItem> for the list parse.
		JSONParser<SpendItem> parser = new JSONParser<SpendItem>(SpendItem.class,
				new TypeToken<ArrayList<SpendItem>>() {
				}.getType(), send(URL));

		return parser.doParseToList();
	}

}
