/*
 * Fetches one page of a user's value records and passes them to a TaskCallback. The constructor
 * signs the query string with a token derived from the request date and queues the request at
 * once. The reply is parsed once for its result code and a second time into ResDTO only when that
 * code is 200. Request errors end in fail(null).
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
import com.lorrivia.xiaozufan.model.UserValueDTO;

public class GetUserValueTask {
    private RequestQueue queue;
    TaskCallback<ResDTO> callback;

    /**
     * List response type, filled from the body on a 200 reply.
     */
    public class ResDTO extends BaseListResDTO<UserValueDTO>{}

    public GetUserValueTask(RequestQueue queue, long userId, int page, int pageSize, TaskCallback<ResDTO> callback) {
        this.queue = queue;
        this.callback = callback;
        String date = AppContext.getRequestDate();
        String token = AppContext.getToken(date);
        String URL = ApiUrls.USER_VALUE + "?token=" + token + "&request_date=" + date + "&user_id=" + userId + "&page=" + page + "&page_size=" + pageSize;
        send(URL);
    }

    /**
     * Page size defaults to 20.
     */
    public GetUserValueTask(RequestQueue queue, long userId, int page, TaskCallback<ResDTO> callback) {
        this(queue, userId, page, 20, callback);
    }


    private void send(String URL) {
        ParamsRequest request = new ParamsRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    BaseResDTO baseRes = JsonParser.fromJson(response, BaseResDTO.class);
                    ResDTO ret;
                    if(baseRes != null && baseRes.getResultNum() == 200){
                        // A second parse of the same string, this time into the full list type.
                        ret = JsonParser.fromJson(response, ResDTO.class);
                    }else{
                        // For a non-200 code or a null header, an empty ResDTO gets the header
                        // fields via init and still goes to success.
                        ret = new ResDTO();
                        ret.init(baseRes);
                    }
                    if(callback != null){
                        callback.success(ret);
                    }
                }catch(Exception e){
                    // Catches parse errors and any exception thrown from callback.success.
                    e.printStackTrace();
                    if(callback != null){
                        callback.fail(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only lost connections and timeouts show the toast.
                if(error instanceof NoConnectionError || error instanceof TimeoutError){
                    ToastUtil.show("请检查网络");
                }
                if(callback != null){
                    callback.fail(null);
                }
            }
        });
        queue.add(request);
    }
}
