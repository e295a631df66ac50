/*
 * Changes the status of a delivery order: the constructor sets the order id, stored session key
 * and new status as POST parameters, and send() posts them to
 * API_changeDistributionOrderStatus.html and parses the reply as one PublicData.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.PublicData;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class UpdateOrderFlagReq extends ReltcokeRequest<PublicData>
{
    private static final String URL = GlabAffairConfig.HOST + "API_changeDistributionOrderStatus.html";

    public UpdateOrderFlagReq(String id, String status)
    {
        super("POST");
        // id and status are sent as given, with no URL encoding and no check for null or empty
        // text.
        setRequestParam("ID", id);
        setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
        setRequestParam("Status", status);

    }

    @Override
    public PublicData send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        // Only PublicData.class is given, with a null type, and the reply is read through
        // doSimpleParse as one object.
        JSONParser<PublicData> jsParser = new JSONParser<PublicData>(PublicData.class, null, send(URL));
        return jsParser.doSimpleParse();
    }

}
