/*
 * Posts a delivery order to API_AddDistributionOrder.html as form fields, together with the stored
 * session key, and parses the JSON reply into a StateAnalysis.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.StateAnalysis;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class ComfirmDeliveryOrderReq extends ReltcokeRequest<StateAnalysis> {

	private static final String URL = GlabAffairConfig.HOST
			+ "API_AddDistributionOrder.html";

	public ComfirmDeliveryOrderReq(String name, String phone,
			String districtId, String subDistrictId, String address,
			String dTimeId, String date, String remark, String status,
			String count, String totalPrice, String payment,
			String distriFee, String total,String content) {
		super(METHOD_POST);
		// Name, Address and Remark are URL-encoded here and then form-encoded again by the base
		// class. For example, "a b" becomes "a+b" here and "a%2Bb" on the wire. These three
		// arguments must be non-null because URLEncoder.encode needs a string. If an encoding
		// exception were thrown, only the parameters added before it would remain.
		try {
			setRequestParam("SessionKey", ELSharePrefence.getInstance()
					.getSessionKey());
			setRequestParam("Name", URLEncoder.encode(name, "utf-8"));
			setRequestParam("Phone", phone);
			setRequestParam("DistributionDistrictID", districtId);
			setRequestParam("DistributionDistrict", subDistrictId);
			setRequestParam("Address", URLEncoder.encode(address, "utf-8"));
			setRequestParam("DistributionTimeID", dTimeId);
			setRequestParam("DistributionDate", date);
			setRequestParam("Remark", URLEncoder.encode(remark, "utf-8"));
			setRequestParam("Status", status);
			setRequestParam("DishCount", count);
			setRequestParam("DishTotal", totalPrice);
			setRequestParam("Payment", payment);
			setRequestParam("DistributionFee", distriFee);
			setRequestParam("Total", total);
			// The dish content string is sent without the extra encoding step.
			setRequestParam("distributionorderdish", content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	public StateAnalysis send() throws ClientProtocolException,
			IOException, CancellationException,
			IllegalArgumentException, NetReqException {
		// The anonymous TypeToken subclass captures the StateAnalysis type. That type is passed to
		// JSONParser along with the class.
		Type type = new TypeToken<StateAnalysis>() {
		}.getType();
		JSONParser<StateAnalysis> jsonParser = new JSONParser<StateAnalysis>(StateAnalysis.class,type,
				send(URL));
		return jsonParser.doSimpleParse();

	}

}
