/*
 * Sends a signed DELETE request for one user to the pay-back endpoint as soon as the object is
 * built, and passes the parsed reply to a callback. The constructor fills the form parameters and
 * then calls submit, which queues the request. The anonymous getParams returns that same map when
 * Volley builds the request. A 200 result is parsed into ResDTO, any other result is wrapped
 * through init, and parse errors or network errors end in fail(null).
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance serves one request; the listeners created in submit read the callback and params
 * fields.
 */
public class PayBackTask {

    private RequestQueue requestQueue;
    Map<String, String> params;

    TaskCallback<ResDTO> callback;

    public PayBackTask(RequestQueue requestQueue, long userId, TaskCallback<ResDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;

        params = new HashMap<String, String>();
        params.put("user_id", userId + "");

        // The same date string is sent as request_date and used to derive the token, so both must
        // come from this one call.
        String currentDate = AppContext.getRequestDate();
        params.put("request_date", currentDate);
        params.put("token", AppContext.getToken(currentDate));

        // Submitting from the constructor means params and callback must already be set before
        // this line.
        submit();
    }

    /**
     * 提交数据
     */
    private void submit() {
        ParamsRequest req = new ParamsRequest(Request.Method.DELETE, ApiUrls.PAY_BACK,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            BaseResDTO res = JsonParser.fromJson(response, BaseResDTO.class);
                            ResDTO obj = null;

                            // Only a 200 result is parsed a second time as the typed ResDTO; any
                            // other code, or a null base parse, gives an empty ResDTO filled by
                            // init from the base result.
                            if (res != null && res.getResultNum() == 200) {
                                obj = JsonParser.fromJson(response, ResDTO.class);
                            } else {
                                obj = new ResDTO();
                                obj.init(res);
                            }

                            if(callback != null) {
                                callback.success(obj);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(callback != null) {
                                callback.fail(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    // The network toast appears only when a callback is registered; other error
                    // types skip the toast but still reach fail(null).
                    if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                        ToastUtil.show("请检查网络");
                    }

                    callback.fail(null);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Initial timeout 30000 ms, up to 3 retries, backoff multiplier 1: each retry doubles the
        // timeout, so the attempts wait 30, 60, 120 and 240 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
        requestQueue.add(req);
    }


    /**
     * The reply's payload is a single Boolean.
     */
    public class ResDTO extends BaseNormalResDTO<Boolean> {}
}
