/*
 * Fetches the dish categories: the constructor URL-encodes the given session key as the one POST
 * parameter, and send() posts it to API_getProductCat.html and parses the whole reply as one
 * TProductCate.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.TProductCate;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class TakeoutDishTypeReq extends ReltcokeRequest<TProductCate>
{
    private static final String URL = GlabAffairConfig.HOST + "API_getProductCat.html";

    public TakeoutDishTypeReq(String sessionKey)
    {
        super("POST");

        try
        {
            // The key comes from the caller, not from ELSharePrefence; a null key throws
            // NullPointerException from URLEncoder.encode out of the constructor.
            setRequestParam("SessionKey", URLEncoder.encode(sessionKey, "utf-8"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public TProductCate send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        // Here the TypeToken names TProductCate itself rather than a list, and doSimpleParse is
        // called, so one object comes back.
        JSONParser<TProductCate> jsParser = new JSONParser<TProductCate>(TProductCate.class, new TypeToken<TProductCate>()
        {
        }.getType(), send(URL));

        return jsParser.doSimpleParse();
    }
}
