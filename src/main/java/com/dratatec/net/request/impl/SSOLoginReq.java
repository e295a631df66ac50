/*
 * Logs in with a single sign-on key: the constructor posts only that key, and send() sends it to
 * wepioper_AdminSSO.html and parses the reply into a UserItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.UserItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class SSOLoginReq extends ReltcokeRequest<UserItem>
{

    private static String URL = GlabAffairConfig.HOST + "wepioper_AdminSSO.html";

    public SSOLoginReq(String SSO_key)
    {
        super("POST");
        // No SessionKey is sent; the key parameter is the only input.
        setRequestParam("key", SSO_key);
    }

    @Override
    public UserItem send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        // The type argument is null and only UserItem.class is given, for a single-object parse
        // through doParse.
        JSONParser<UserItem> jsParser = new JSONParser<UserItem>(UserItem.class, null, send(URL));
        return jsParser.doParse();
    }

}
