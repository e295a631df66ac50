/*
 * Builds a POST request to API_EditOrder.html that carries the session key and the booking fields,
 * then parses the JSON reply into a ReservationItem.
 */
package com.dratatec.net.request.impl;

import android.text.TextUtils;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.ReservationItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

/**
 * 添加或修改预定：没有OrderID时为添加，有OrderID时修改该预定
 */
public class AddReservationReq extends ReltcokeRequest<ReservationItem> {

	/**
	 * Fixed once, when the class loads, from GlabAffairConfig.HOST.
	 */
	private static final String URL = GlabAffairConfig.HOST
			+ "API_EditOrder.html";

	public AddReservationReq(String orderId, String tabelId, String date,
			String memberId, String workTimeId, String name, String phone,
			String sex, String vip, String startTime, String remark, String eta) {
		super(METHOD_POST);
		// The session key is read from ELSharePrefence each time a request is built.
		setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
		// TextUtils.isEmpty treats null and an empty string alike, so either one leaves OrderID
		// out and makes the request an add.
		if (!TextUtils.isEmpty(orderId)) {
			setRequestParam("OrderID", orderId);
		}
		setRequestParam("ObjectID", tabelId);
		setRequestParam("Date", date);
		// MemberID is also left out when empty; every other field is set whatever its value.
		if (!TextUtils.isEmpty(memberId)) {
			setRequestParam("MemberID", memberId);
		}
		setRequestParam("WorkTimeID", workTimeId);
		setRequestParam("Name", name);
		setRequestParam("Phone", phone);
		setRequestParam("Sex", sex);
		setRequestParam("IsVIP", vip);
		setRequestParam("OrderStartTime", startTime);
		setRequestParam("Remark", remark);
		setRequestParam("ETA", eta);
	}

	@Override
	public ReservationItem send() throws ClientProtocolException,
			IOException, CancellationException, IllegalArgumentException,
			NetReqException {
		// The result of the inherited send(URL) goes straight to JSONParser, and doParse's result
		// is returned unchanged.
		JSONParser<ReservationItem> jsonParser = new JSONParser<ReservationItem>(send(URL));
		return jsonParser.doParse();
	}
}
