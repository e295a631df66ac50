/*
 * Fetches a member's coupons as a list of CouponItem from the same member-coupon endpoint. The
 * constructor always sends the session key and member ID and adds a status filter only when one is
 * given. send() posts these and parses the response as a list.
 */
package com.dratatec.net.request.impl;

import android.text.TextUtils;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.CouponItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class MemberCouponsReq extends ReltcokeRequest<ArrayList<CouponItem>> {


	private static final String URL = GlabAffairConfig.HOST +"API_GetMemberCoupon.html";
	
	public MemberCouponsReq(String memberId, String status) {
		super("POST");
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("MemberID", memberId);
		// A null or empty status leaves out the filter key entirely, and the key here is the
		// lowercase "status".
		if(!TextUtils.isEmpty(status)){
			setRequestParam("status", status);
		}
	}

	@Override
	public ArrayList<CouponItem> send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {
		
		JSONParser<CouponItem> parser = new JSONParser<CouponItem>(CouponItem.class,
				new  TypeToken<ArrayList<CouponItem>>() {}.getType(), send(URL));
		
		return parser.doParseToList();
	}

}
