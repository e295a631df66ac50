/*
 * Looks up the reservation records of one object for one period and day: the constructor sets four
 * POST parameters, and send() posts them to API_GetObjectOrderRecords.html and turns the reply
 * into an ArrayList of ReservationItem.
 */
package com.dratatec.net.request.impl;

import com.dratatec.analysis.JSONParser;
import com.dratatec.cantinbooking.analysis.bean.ReservationItem;
import com.dratatec.net.api.GlabAffairConfig;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.net.request.ReltcokeRequest;
import com.dratatec.utils.ELSharePrefence;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.apache.http.client.ClientProtocolException;

public class ResListReq extends ReltcokeRequest<ArrayList<ReservationItem>>
{

    private static final String URL = GlabAffairConfig.HOST + "API_GetObjectOrderRecords.html";

    public ResListReq(String ObjectID, String PeriodId, String Date)
    {
        super("POST");

        // All three arguments go out as given, with no URL encoding or null check; PeriodId is
        // sent under the key WorktimeID, spelled with a lower-case t.
        setRequestParam("ObjectID", ObjectID);
        setRequestParam("WorktimeID", PeriodId);
        setRequestParam("Date", Date);
        setRequestParam("SessionKey", ELSharePrefence.getInstance().getSessionKey());

    }

    @Override
    public ArrayList<ReservationItem> send() throws ClientProtocolException, IOException, CancellationException, IllegalArgumentException, NetReqException
    {
        // The TypeToken subclass carries the full ArrayList<ReservationItem> type past erasure for
        // the list parse in doParseToList.
        JSONParser<ReservationItem> jsParser = new JSONParser<ReservationItem>(ReservationItem.class, new TypeToken<ArrayList<ReservationItem>>()
        {
        }.getType(), send(URL));
        return jsParser.doParseToList();
    }
}
