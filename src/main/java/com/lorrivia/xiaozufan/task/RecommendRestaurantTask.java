/*
 * Submits a restaurant recommendation (name, phone, description) as a signed POST form, optionally
 * tied to a user and a host, and returns an id from the reply through a callback. The constructor
 * builds the parameter map and calls submit at once. getParams hands that map to Volley as the
 * form. A 200 result parses into ResRecommendDTO, whose data holds one id. Other results are
 * wrapped through init, and parse or network failures call fail(null), with a toast for
 * no-connection or timeout errors.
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

import java.util.HashMap;
import java.util.Map;

/**
 *  推荐餐厅服务
 */
public class RecommendRestaurantTask {

    private RequestQueue requestQueue;

    /**
     * Built once in the constructor and returned unchanged by getParams.
     */
    Map<String, String> params;

    TaskCallback<ResRecommendDTO> callback;

    public RecommendRestaurantTask(RequestQueue requestQueue, long userId, long hostId, String name, String phone, String desc, TaskCallback<ResRecommendDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;

        params = new HashMap<String, String>();
        // Ids of 0 or below are left out entirely instead of being sent as "0".
        if(userId > 0) {
            params.put("user_id", userId + "");
        }

        if(hostId > 0) {
            params.put("host_id", hostId + "");
        }

        // These three are always put, even when null, because HashMap accepts null values.
        params.put("name", name);
        params.put("phone", phone);
        params.put("desc", desc);
        // One date string feeds both request_date and the token.
        String currentDate = AppContext.getRequestDate();
        params.put("request_date", currentDate);
        params.put("token", AppContext.getToken(currentDate));

        submit();
    }

    /**
     * 提交数据
     */
    private void submit() {
        ParamsRequest req = new ParamsRequest(Request.Method.POST, ApiUrls.RECOMMEND_RESTAURANT,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            BaseResDTO res = JsonParser.fromJson(response, BaseResDTO.class);
                            ResRecommendDTO obj = null;

                            // A 200 result is parsed again as ResRecommendDTO; any other result
                            // gives an empty one filled by init.
                            if (res != null && res.getResultNum() == 200) {
                                obj = JsonParser.fromJson(response, ResRecommendDTO.class);
                            } else {
                                obj = new ResRecommendDTO();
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

    // 推荐餐厅服务结果
    public class ResRecommendDTO extends BaseNormalResDTO<ResRecommendDTO.ResCodeDTO> {

        /**
         * The reply's data object, holding a single id.
         */
        public class ResCodeDTO {
            private long id;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }
        }
    }
}
