/*
 * Changes a member's balance: the constructor URL-encodes the session key, member, change type,
 * amount, extra amount and remark into POST parameters, and send() posts them to
 * API_ChangeBalance.html and parses the reply as one StateAnalysis.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.StateAnalysis;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class RechargeReq extends ReltcokeRequest<StateAnalysis>
{

    private static final String URL = GlabAffairConfig.HOST + "API_ChangeBalance.html";

    public RechargeReq(String sessionKey, String menberID, int type, float amount, float presenter_amount, String note)
    {
        super("POST");

        try
        {
            // URLEncoder.encode throws NullPointerException for a null argument, so a null
            // sessionKey, menberID or note escapes the constructor, and no parameter after the
            // failing one is set.
            setRequestParam("SessionKey", URLEncoder.encode(sessionKey, "utf-8"));
            setRequestParam("MemberID", URLEncoder.encode(menberID, "utf-8"));
            setRequestParam("Type", URLEncoder.encode(Integer.toString(type), "utf-8"));
            // Float.toString decides the text the server receives: 12.5f gives "12.5", but
            // 10000000f gives "1.0E7" and 0.0001f gives "1.0E-4".
            setRequestParam("ChangeValue", URLEncoder.encode(Float.toString(amount), "utf-8"));
            // presenter_amount is sent under the key GetExtraValue.
            setRequestParam("GetExtraValue", URLEncoder.encode(Float.toString(presenter_amount), "utf-8"));
            setRequestParam("Remark", URLEncoder.encode(note, "utf-8"));

        } catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it did, the parameters after the failing call would stay unset.
            e.printStackTrace();
        }
    }

    @Override
    public StateAnalysis send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        // The reply is read as a single StateAnalysis through doSimpleParse, not as a list.
        JSONParser<StateAnalysis> jsParser = new JSONParser<StateAnalysis>(StateAnalysis.class, send(URL));
        return jsParser.doSimpleParse();
    }

}
