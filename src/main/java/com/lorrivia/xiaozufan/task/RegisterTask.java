/*
 * Posts a form supplied by the caller, signed with a date and token, to the register endpoint and
 * returns a user id through a callback. The constructor adds the signing fields to the caller's
 * map, keeps that map and submits at once. getParams returns the map as the form. A 200 result
 * parses into ResUserIdDTO, other results wrap the base result through init, and parse or network
 * failures call fail(null).
 */
package com.lorrivia.xiaozufan.task;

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

import java.util.Map;

/**
 *  注册服务请求
 */
public class RegisterTask {

    private RequestQueue requestQueue;
    Map<String, String> params;                 // 注册参数

    TaskCallback<ResUserIdDTO> callback;

    /**
     * params must be non-null and mutable: request_date and token are written into the caller's
     * own map, so the caller sees them afterwards and any keys with the same names are
     * overwritten.
     */
    public RegisterTask(RequestQueue requestQueue, Map<String, String> params, TaskCallback<ResUserIdDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;

        String currentDate = AppContext.getRequestDate();
        params.put("request_date", currentDate);
        params.put("token", AppContext.getToken(currentDate));
        // The map is stored only after the signing fields are added, so getParams returns the
        // signed version.
        this.params = params;
        // Submitting from the constructor requires params and callback to be set first.
        submit();
    }

    /**
     * 提交数据
     */
    private void submit() {
        ParamsRequest req = new ParamsRequest(Request.Method.POST, ApiUrls.REGISTER,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            BaseResDTO res = JsonParser.fromJson(response, BaseResDTO.class);
                            ResUserIdDTO obj = null;

                            // A 200 result is parsed again as ResUserIdDTO; any other result gives
                            // an empty one filled by init.
                            if (res != null && res.getResultNum() == 200) {
                                obj = JsonParser.fromJson(response, ResUserIdDTO.class);
                            } else {
                                obj = new ResUserIdDTO();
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
            // The toast is shown even when no callback is registered.
            if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                ToastUtil.show("请检查网络");
            }
                if(callback != null) {
                    callback.fail(null);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // No retry policy is set here, unlike the pay-back and ticket-read tasks.
        requestQueue.add(req);
    }

    // 注册服务结果
    public class ResUserIdDTO extends BaseNormalResDTO<ResUserIdDTO.UserId> {

        /**
         * The data object of a successful reply, carrying the user id.
         */
        public class UserId {
            private long userId;            // 用户ID

            public long getUserId() {
                return userId;
            }
        }
    }
}
