/*
 * Fetches banner info for a host and hands the parsed reply to a TaskCallback. Token, date and
 * host_id travel in the URL query string, so no parameter map or getParams override is used. The
 * reply is read through BaseResDTO for its result code and parsed into ResBannerDTO only on 200.
 * Other codes reach success as an empty DTO, and transport errors and exceptions end in
 * fail(null).
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.BannerDTO;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;

import java.util.Map;

public class GetBannerInfoTask {
    private RequestQueue queue;
    TaskCallback<ResBannerDTO> callback;


    public GetBannerInfoTask(RequestQueue queue, long host_id, TaskCallback<ResBannerDTO> callback) {
        this.queue = queue;
        this.callback = callback;
        String date = AppContext.getRequestDate();
        String token = AppContext.getToken(date);
        // The token comes from the same date placed in request_date; e.g. host_id 7 ends the URL
        // with &host_id=7.
        send(ApiUrls.BANNER_INFO + "?token=" + token + "&request_date=" + date + "&host_id=" + host_id);
    }

    private void send(String url) {
        // Uses the URL-only ParamsRequest constructor, passing no method or parameters.
        ParamsRequest request = new ParamsRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    BaseResDTO resDTO = JsonParser.fromJson(response, BaseResDTO.class);
                    ResBannerDTO resMsgDTO;
                    // A code other than 200 still goes to success as an empty DTO, so callers must
                    // check it.
                    if (resDTO == null || resDTO.getResultNum() != 200) {
                        resMsgDTO = new ResBannerDTO();
                        resMsgDTO.init(resDTO);
                    } else {
                        resMsgDTO = JsonParser.fromJson(response, ResBannerDTO.class);
                    }
                    if (callback != null) {
                        callback.success(resMsgDTO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.fail(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only lost connection and timeout produce the toast; every error still calls
                // fail(null).
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if (callback != null) {
                    callback.fail(null);
                }
            }
        });
        queue.add(request);
    }

    /**
     * Reply type whose data payload is a map from string keys to BannerDTO.
     */
    public class ResBannerDTO extends BaseNormalResDTO<Map<String, BannerDTO>> {

    }
}
