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

public class SpendReq extends ReltcokeRequest<StateAnalysis>
{

    private static final String URL = GlabAffairConfig.HOST + "API_AddSpendingHistory.html";

    /**
     * All values are URL-encoded, so a null sessionKey, menberID, note or code throws
     * NullPointerException out of the constructor. OrderID goes out as decimal text, e.g. 42 gives
     * "42".
     */
    public SpendReq(String sessionKey, String menberID, int OrderID, float amount, float presenter_amount, String note, String code)
    {
        super("POST");

        try
        {
            setRequestParam("SessionKey", URLEncoder.encode(sessionKey, "utf-8"));
            setRequestParam("MemberID", URLEncoder.encode(menberID, "utf-8"));
            setRequestParam("OrderID", URLEncoder.encode(Integer.toString(OrderID), "utf-8"));
            setRequestParam("Spending", URLEncoder.encode(Float.toString(amount), "utf-8"));
            // presenter_amount is sent as Balance. Float.toString gives "0.5" for 0.5f but "1.0E7"
            // for 10000000f.
            setRequestParam("Balance", URLEncoder.encode(Float.toString(presenter_amount), "utf-8"));
            setRequestParam("Remark", URLEncoder.encode(note, "utf-8"));
            // The SMS code that the server checks when Balance is paid from the stored balance.
            setRequestParam("Code", URLEncoder.encode(code, "utf-8"));

        } catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always available in Java, so this catch does not run in practice.
            e.printStackTrace();
        }
    }

    @Override
    public StateAnalysis send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        JSONParser<StateAnalysis> jsParser = new JSONParser<StateAnalysis>(StateAnalysis.class, send(URL));
        return jsParser.doSimpleParse();
    }

}
