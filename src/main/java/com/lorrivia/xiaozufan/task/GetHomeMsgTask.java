/*
 * Fetches the home message for one host over Volley and hands the result to a TaskCallback.
 * Constructing the object is the whole call, because the constructor builds the query and queues
 * the request at once. The query carries AppContext's request date, the token derived from it, and
 * the host id. The response listener parses the body twice: first as BaseResDTO to read the result
 * code, then, only on 200, as the typed ResHomeMsgDTO.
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
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.HomeMessageDTO;

public class GetHomeMsgTask {

    private RequestQueue requestQueue;
    TaskCallback<ResHomeMsgDTO> callback;

    /**
     * A non-static inner class needs an enclosing GetHomeMsgTask to be created. Inside the
     * listener that enclosing instance is the task itself, which is why new ResHomeMsgDTO() works
     * there.
     */
    public class ResHomeMsgDTO extends BaseNormalResDTO<HomeMessageDTO>{

    }

    public GetHomeMsgTask(RequestQueue requestQueue, long hostId, TaskCallback<ResHomeMsgDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        // One requestDate string feeds getToken and is also sent as request_date, so the token and
        // the date in a URL always come from the same call.
        String requestDate = AppContext.getRequestDate();
        String token = AppContext.getToken(requestDate);
        addRequest(ApiUrls.HOME_MESSAGE + "?token=" + token + "&request_date=" + requestDate + "&host_id=" + hostId );

    }


    private void addRequest(String url) {
        ParamsRequest request = new ParamsRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                try {
                    BaseResDTO baseRes = JsonParser.fromJson(json, BaseResDTO.class);
                    ResHomeMsgDTO res = null;
                    // A code other than 200 still reaches success, carrying an empty DTO
                    // initialised from the base fields. Callers must check the result code
                    // themselves.
                    if (baseRes != null && baseRes.getResultNum() == 200) {
                        res = JsonParser.fromJson(json, ResHomeMsgDTO.class);
                    }else{
                        res = new ResHomeMsgDTO();
                        res.init(baseRes);
                    }
                    if(callback != null){
                        callback.success(res);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null){
                        callback.fail(null);
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                if (e instanceof NoConnectionError
                        || e instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if(callback != null){
                    callback.fail(null);
                }
            }
        });

        requestQueue.add(request);
    }
}
