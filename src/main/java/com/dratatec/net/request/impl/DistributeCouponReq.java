/*
 * Asks the server to give a coupon to a member, with an expiry and an optional remark, and returns
 * the parsed StateAnalysis reply. The constructor builds the POST parameters from its arguments
 * plus the stored session key. send() posts them to the distribute endpoint and parses the
 * response as one object.
 */
package com.dratatec.net.request.impl;

import android.text.TextUtils;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.StateAnalysis;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class DistributeCouponReq extends ReltcokeRequest<StateAnalysis> {

	private static final String URL = GlabAffairConfig.HOST + "API_DistributeCoupon.html";
	
	
	
	public DistributeCouponReq(String couponID, String memberID, String expired,String remark) {
		super("POST");
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		setRequestParam("CouponID", couponID);
		setRequestParam("MemberID", memberID);
		setRequestParam("Expired", expired);
		
		// TextUtils.isEmpty is true for both null and "", so in either case no Remark key is sent
		// at all.
		if(!TextUtils.isEmpty(remark)){
			setRequestParam("Remark", remark);
		}
	}

	

	@Override
	public StateAnalysis send() throws ClientProtocolException, IOException,
			CancellationException, IllegalArgumentException, NetReqException {

		JSONParser<StateAnalysis> parser = new JSONParser<StateAnalysis>(StateAnalysis.class,
				new TypeToken<StateAnalysis>() {
				}.getType(), send(URL));

		return parser.doSimpleParse();
	}

}
