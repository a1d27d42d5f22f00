/*
 * Requests an HTML fragment of a given type for a host and returns it as ResHtmlDTO through a
 * TaskCallback. The constructor computes the token from the request date and keeps it in a field.
 * It then queues the GET at once, with type and hid as query parameters. On a 200 result the body
 * is parsed into ResHtmlDTO, whose HtmlSource carries the markup as a string. Any other code
 * yields an empty DTO initialised from the base response.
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

public class GetMoreHtmlTask {

    private RequestQueue requestQueue;
    TaskCallback<ResHtmlDTO> callback;
    private final String token;

    public class ResHtmlDTO extends BaseNormalResDTO<ResHtmlDTO.HtmlSource>{
        public class HtmlSource{
            /**
             * Holds the markup text exactly as the JSON field data delivered it, read through
             * getData.
             */
            private String data;

            public String getData() {
                return data;
            }
        }
    }
    public GetMoreHtmlTask(RequestQueue requestQueue, long hostId, String type, TaskCallback<ResHtmlDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        String requestDate = AppContext.getRequestDate();
        token = AppContext.getToken(requestDate);
        // type is appended as given, and the host id goes under the parameter name hid rather than
        // host_id.
        addRequest(ApiUrls.MORE_HTML + "?token=" + token + "&request_date=" + requestDate+"&type="+type+"&hid="+hostId );

    }


    private void addRequest(String url) {
        ParamsRequest request = new ParamsRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                try {
                    BaseResDTO baseRes = JsonParser.fromJson(json, BaseResDTO.class);
                    ResHtmlDTO res = null;
                    if (baseRes != null && baseRes.getResultNum() == 200) {
                        res = JsonParser.fromJson(json, ResHtmlDTO.class);
                    }else{
                        res = new ResHtmlDTO();
                        res.init(baseRes);
                    }

                    if(callback != null){
                        callback.success(res);
                    }

                } catch (Exception e) {
                    // This catch also covers exceptions thrown inside callback.success. A failing
                    // success handler is therefore followed by a second call, to fail(null).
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
