/*
 * Checks an SMS verification code for a phone number and reports a Boolean result through a
 * TaskCallback. It sends a PUT carrying the phone, the code, a request date and a token. Creating
 * the object queues the request immediately. Replies are read first for their result number: 200
 * leads to a full parse, and anything else to a ResDTO set up from the base fields. Both of these
 * reach success, while exceptions during parsing and Volley errors reach fail(null).
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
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

public class CheckCodeTask {
    private RequestQueue queue;
    TaskCallback<ResDTO> callback;
    Map<String, String> params;//请求参数
    public class ResDTO extends BaseNormalResDTO<Boolean> {
    }

    public CheckCodeTask(RequestQueue queue, String phone, String smsCode, TaskCallback<ResDTO> callback) {
        this.queue = queue;
        this.callback = callback;
        params = new HashMap<String, String>();
        // Phone and code are stored exactly as given, with no trimming or format check.
        this.params.put("phone", phone);
        this.params.put("code", smsCode);
        String currentDate = AppContext.getRequestDate();
        // request_date is stored before getToken is called with the same string, so the two values
        // sent match.
        this.params.put("request_date",  currentDate);
        this.params.put("token", AppContext.getToken(currentDate));
        sendRequest();
    }

    private void sendRequest(){
        ParamsRequest request = new ParamsRequest(Method.PUT, ApiUrls.CHECK_CODE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    BaseResDTO baseDTO = JsonParser.fromJson(response, BaseResDTO.class);
                    ResDTO resDTO;
                    if(baseDTO != null && baseDTO.getResultNum() == 200){
                        resDTO = JsonParser.fromJson(response, ResDTO.class);
                    }else {
                        resDTO = new ResDTO();
                        resDTO.init(baseDTO);
                    }
                    if (callback != null) {
                        callback.success(resDTO);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (callback != null) {
                        callback.fail(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof NoConnectionError || volleyError instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if (callback != null) {
                    callback.fail(null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            };
        };

        // Adding to the queue only schedules the request. The constructor returns before any
        // reply, and the callback runs later from Volley.
        queue.add(request);
    }
}
