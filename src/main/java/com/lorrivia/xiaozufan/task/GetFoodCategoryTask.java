/*
 * Fetches the food category list for a host, optionally narrowed to one shop, and reports the
 * parsed result to a TaskCallback. Creating the object starts the call, because the constructor
 * builds the query URL and enqueues it on the Volley queue right away. The response listener
 * parses the body twice: first as BaseResDTO to read the result number, then, only for 200, as
 * ResFoodCategoryDTO. A non-200 reply still reaches success, as an object built from the base
 * fields. Parse exceptions and Volley errors reach fail(null).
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
import com.lorrivia.xiaozufan.model.BaseListResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FoodCategoryDTO;

/**
 * 获取商品分类
 *
 */
public class GetFoodCategoryTask {

    private RequestQueue requestQueue;
    /**
     * Set before sendRequest runs, so both listeners see it; every use is null-checked, so a null
     * callback just drops the outcome.
     */
    TaskCallback<ResFoodCategoryDTO> callback;

    /**
     * @param shopId       大于0时才作为参数传入
     */
    public GetFoodCategoryTask(RequestQueue requestQueue, long hostId, long shopId, TaskCallback<ResFoodCategoryDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        // The same request_date string goes into the token and into the query, so both are taken
        // from one call per request.
        String request_date = AppContext.getRequestDate();
        String token = AppContext.getToken(request_date);
        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.FOOD_CATEGORY_URL).append("?")
                .append("token=").append(token)
                .append("&request_date=").append(request_date)
                .append("&host_id=" + hostId);
        // A shopId of 0 or below leaves shop_id out; e.g. hostId 5 with shopId 0 ends the query at
        // host_id=5.
        if (shopId > 0) {
            builder.append("&shop_id=" + shopId);
        }
        String url = builder.toString();
        sendRequest(url);
    }

    private void sendRequest(String url) {
        ParamsRequest p = new ParamsRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResFoodCategoryDTO resDTO;
                try {
                    BaseResDTO baseDTO = JsonParser.fromJson(response, BaseResDTO.class);
                    if (baseDTO != null && baseDTO.getResultNum() == 200) {
                        resDTO = JsonParser.fromJson(response, ResFoodCategoryDTO.class);
                    } else {
                        // On a non-200 status the caller still gets success, so the status has to
                        // be read from this object rather than inferred from fail.
                        resDTO = new ResFoodCategoryDTO();
                        resDTO.init(baseDTO);
                    }
                    if (callback != null) {
                        callback.success(resDTO);
                    }
                } catch (Exception e) {
                    // Any exception here, including one thrown by JsonParser, turns into
                    // fail(null), so the caller never sees the raw body.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.fail(null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only no-connection and timeout errors show the network toast, but every error,
                // those included, ends in fail(null).
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if(callback!=null){
                    callback.fail(null);
                }
            }
        });
        requestQueue.add(p);
    }

    /**
     * A concrete subclass fixes the list element type, so JsonParser gets a plain class to parse
     * into.
     */
    public class ResFoodCategoryDTO extends BaseListResDTO<FoodCategoryDTO> {
    }
}
