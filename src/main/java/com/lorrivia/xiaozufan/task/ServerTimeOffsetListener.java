/*
 * Works out the gap between server time and the device clock from a successful reply and stores it
 * in UserSession.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.Response;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.BaseResDTO;

import java.util.Date;
import java.util.TimeZone;

class ServerTimeOffsetListener
    implements Response.Listener<String>
{

    ServerTimeOffsetListener(GetServerTimeTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public void onResponse(String response)
    {
        try
        {
            BaseResDTO res = JsonParser.fromJson(response, BaseResDTO.class);
            if (res != null && res.getResultNum() == 200)
            {
                long serverTime = res.getResponseTime();
                // This changes the default time zone for the whole process, which affects later
                // date formatting anywhere in the app.
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
                long local = (new Date()).getTime();
                // If the server reports 1000500 and the local clock reads 1000000, then 500 is
                // stored.
                long serverTimeOffset = serverTime - local;
                UserSession.getInstance().setTimeOffset(serverTimeOffset);
            }
        }
        catch (Exception e) { }
    }

    final GetServerTimeTask task;
}
