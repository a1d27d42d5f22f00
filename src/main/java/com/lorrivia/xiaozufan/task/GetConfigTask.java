/*
 * Fetches the remote configuration as soon as it is constructed, by adding one request to the
 * given Volley queue. The URL carries a request date and a token built from that same date, so the
 * two travel as a pair. The reply is only parsed as a BaseResDTO and nothing is kept. Parse
 * failures are printed and network errors are ignored, so the caller never learns the outcome.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.model.BaseResDTO;

/**
 * 拉取配置 (启动页发出, 不等结果)
 */
public class GetConfigTask {

    private RequestQueue requestQueue;

    public GetConfigTask(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        // The date is read once and used for both the token and the query, so the two values
        // always match.
        String requestDate = AppContext.getRequestDate();
        String token = AppContext.getToken(requestDate);
        addRequest(ApiUrls.CONFIG_URL + "?token=" + token + "&request_date=" + requestDate);
    }

    private void addRequest(String url) {
        ParamsRequest request = new ParamsRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                try {
                    // The parsed value is thrown away.
                    JsonParser.fromJson(json, BaseResDTO.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
            }
        });

        // Adding to the queue starts the request; nothing here cancels it.
        requestQueue.add(request);
    }
}
