/*
 * Fetches delivery districts as a list of RegionItem: the constructor builds GET parameters from
 * the stored session key and an optional parent district, and send() requests
 * API_getShopDistributionDistrict.html and parses the reply with a TypeToken for
 * ArrayList<RegionItem>.
 */
package com.dratatec.net.request.impl;

import android.text.TextUtils;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.RegionItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class ShopDistrictReq extends ReltcokeRequest<ArrayList<RegionItem>>
{
    private static final String URL = GlabAffairConfig.HOST + "API_getShopDistributionDistrict.html";

    public ShopDistrictReq(String districtID)
    {
        super("GET");

        setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
        // TextUtils.isEmpty is true for both null and "", so either one sends the request with
        // SessionKey alone and no ParentID, while "12" adds ParentID=12.
        if (!TextUtils.isEmpty(districtID))
        {
            setRequestParam("ParentID", districtID);
        }
    }

    @Override
    public ArrayList<RegionItem> send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        JSONParser<RegionItem> jsParser = new JSONParser<RegionItem>(RegionItem.class, new TypeToken<ArrayList<RegionItem>>()
        {
        }.getType(), send(URL));

        return jsParser.doParseToList();
    }

}
