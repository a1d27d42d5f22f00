/*
 * Requests an SMS check code for a phone number through a query-string URL and records when a code
 * was sent. On a 200 reply the send time is saved in UserSession for that phone, but only if the
 * previously saved time is more than 60 seconds old; the reply then goes to success. Non-200
 * replies also reach success as an empty DTO, while errors and exceptions call fail(null).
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
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;

import java.util.Date;

public class GetCheckCodeTask {
    private RequestQueue queue;
    TaskCallback<ResCodeDTO> callback;


    public GetCheckCodeTask(RequestQueue queue, String phone, TaskCallback<ResCodeDTO> callback) {
        this.queue = queue;
        this.callback = callback;
        String date = AppContext.getRequestDate();
        String token = AppContext.getToken(date);
        // phone is passed twice: once in the URL for the server, and once separately so the
        // listener can key the saved send time by it.
        sendRequest(ApiUrls.CHECK_CODE + "?token=" + token + "&request_date=" + date + "&phone=" + phone, phone);
    }

    private void sendRequest(String url, final String phone) {
        ParamsRequest request = new ParamsRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    BaseResDTO resDTO = JsonParser.fromJson(response, BaseResDTO.class);
                    ResCodeDTO resMsgDTO;
                    // init receives null when the body did not parse into BaseResDTO.
                    if (resDTO == null || resDTO.getResultNum() != 200) {
                        resMsgDTO = new ResCodeDTO();
                        resMsgDTO.init(resDTO);
                    } else {
                        resMsgDTO = JsonParser.fromJson(response, ResCodeDTO.class);
                    }
                    // Example: with a saved time of 0, a success at 45 s leaves 0 stored, while a
                    // success at 70 s stores 70 s. The check reads resMsgDTO's code, so a non-200
                    // reply never updates the time.
                    long now = new Date().getTime();
                    long last_time = UserSession.getInstance().getSmsSendTime(phone);
                    if (resMsgDTO.getResultNum() == 200 && now - last_time > 60 * 1000) {
                        UserSession.getInstance().saveSmsSendTime(phone, now);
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
                // The toast appears only for lost connection and timeout; every error reports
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
     * Reply type whose data payload is a Boolean.
     */
    public class ResCodeDTO extends BaseNormalResDTO<Boolean> {

    }
}
