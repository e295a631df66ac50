/*
 * Fetches the details of one delivery order: the constructor URL-encodes the stored session key
 * and the order id as POST parameters, and send() posts them to
 * API_getDistributionOrderDetail.html and parses the reply into a TakeoutOrderDetailsItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.TakeoutOrderDetailsItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class TakeoutOrderDetails extends ReltcokeRequest<TakeoutOrderDetailsItem>
{

    private static final String URL = GlabAffairConfig.HOST + "API_getDistributionOrderDetail.html";

    public TakeoutOrderDetails(String id)
    {
        super("POST");

        try
        {
            setRequestParam("SessionKey", URLEncoder.encode(ELSharePrefence.getInstance().getSessionKey(), "utf-8"));
            // String.valueOf on a String resolves to valueOf(Object), so a null id becomes the
            // text "null" and is sent instead of throwing, while "17" is sent as "17".
            setRequestParam("DistributionOrderID", URLEncoder.encode(String.valueOf(id), "utf-8"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public TakeoutOrderDetailsItem send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        // The type argument is null and the class alone is given, for a single-object parse
        // through doParse.
        JSONParser<TakeoutOrderDetailsItem> jsParser = new JSONParser<TakeoutOrderDetailsItem>(TakeoutOrderDetailsItem.class, null, send(URL));
        return jsParser.doParse();
    }

}
