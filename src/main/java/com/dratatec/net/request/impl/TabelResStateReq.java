/*
 * Fetches one page of objects with their reservation state for a date, object type and period: the
 * constructor sets six POST parameters, and send() posts them to API_ObjectList.html and turns the
 * reply into an ArrayList of MainItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class TabelResStateReq extends ReltcokeRequest<ArrayList<MainItem>>
{

    private static final String URL = GlabAffairConfig.HOST + "API_ObjectList.html";

    public TabelResStateReq(String date, String tableTypeId, String periodId, String count, String index)
    {
        super("POST");

        setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());
        // date, tableTypeId and periodId are sent as given, without URL encoding; tableTypeId goes
        // out as ObjectTypeID and periodId as WorkTimeID.
        setRequestParam("Date", date);
        setRequestParam("ObjectTypeID", tableTypeId);
        setRequestParam("WorkTimeID", periodId);

        // count and index arrive as strings and are sent unparsed, so no range check happens here;
        // index goes out under the key ObjectStartWith.
        setRequestParam("Count", count);
        setRequestParam("ObjectStartWith", index);

    }

    @Override
    public ArrayList<MainItem> send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        // The anonymous TypeToken keeps ArrayList<MainItem> as the target type for doParseToList.
        JSONParser<MainItem> jsParser = new JSONParser<MainItem>(MainItem.class, new TypeToken<ArrayList<MainItem>>()
        {
        }.getType(), send(URL));
        return jsParser.doParseToList();
    }
}
