/*
 * Fetches one page of food comments for a shop and hands the result to a TaskCallback.
 * Constructing the task builds the query and enqueues it at once. The four-argument constructor
 * delegates with a page size of 20. The reply is first read as BaseResDTO and fully parsed as
 * ResDTO only when the result number is 200. Otherwise it becomes an empty ResDTO initialised from
 * the base fields, and both paths end in success. Parse exceptions and any Volley error end in
 * fail(null), with a network toast for no-connection and timeout.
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
import com.lorrivia.xiaozufan.model.FoodCommentDTO;

/**
 * 获取商品评论
 *
 */
public class GetFoodCommentTask {

    private RequestQueue requestQueue;
    TaskCallback<ResDTO> callback;

    /**
     *
     * @param pageSize 默认20
     */
    public GetFoodCommentTask(RequestQueue requestQueue, long shopId, int page, int pageSize, TaskCallback<ResDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        // The date is read once and reused, so the token and the request_date parameter match.
        String request_date = AppContext.getRequestDate();
        String token = AppContext.getToken(request_date);
        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.FOOD_COMMENT_URL).append("?")
                .append("token=").append(token)
                .append("&request_date=").append(request_date)
                .append("&type=2")
                .append("&user_id=" + shopId)
                .append("&page=" + page)
                .append("&page_size=" + pageSize);

        String url = builder.toString();
        sendRequest(url);
    }

    /**
     * Overload for the default page size: e.g. page 3 requests page=3&page_size=20.
     */
    public GetFoodCommentTask(RequestQueue requestQueue, long shopId, int page, TaskCallback<ResDTO> callback) {
        this(requestQueue, shopId, page, 20, callback);
    }

    private void sendRequest(String url) {
        ParamsRequest p = new ParamsRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResDTO resDTO;
                try {
                    // Reading the status first means the full ResDTO list shape is parsed only for
                    // result number 200.
                    BaseResDTO baseDTO = JsonParser.fromJson(response, BaseResDTO.class);
                    if (baseDTO != null && baseDTO.getResultNum() == 200) {
                        resDTO = JsonParser.fromJson(response, ResDTO.class);
                    } else {
                        // Non-200 replies produce an object built from the base fields and still
                        // go to success, not fail.
                        resDTO = new ResDTO();
                        resDTO.init(baseDTO);
                    }
                    if (callback != null) {
                        callback.success(resDTO);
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
                // The toast is limited to no-connection and timeout; other errors fail silently
                // apart from the callback.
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
     * Binds the list element to FoodCommentDTO so the parser has a concrete class.
     */
    public class ResDTO extends BaseListResDTO<FoodCommentDTO> {
    }
}
