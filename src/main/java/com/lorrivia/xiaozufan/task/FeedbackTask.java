/*
 * Sends a feedback POST whose parameters come in as a ready-made map, and reports the reply
 * through a TaskCallback. The constructor adds request_date and a token derived from that date to
 * the caller's map and sends at once, so creating the object is the whole call. The listener reads
 * the result code through BaseResDTO first and parses the full ResMsgIdDTO only on 200. Other
 * codes and unparsable bodies reach success as an empty DTO, while network errors and exceptions
 * call fail(null).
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

public class FeedbackTask {
    private RequestQueue queue;
    Map<String, String> params;
    TaskCallback<ResMsgIdDTO> callback;

    /**
     * The caller's map must be mutable, since put is called on it, and it keeps the added date and
     * token entries afterwards.
     */
    public FeedbackTask(RequestQueue queue, Map<String, String> params, TaskCallback<ResMsgIdDTO> callback) {
        this.queue = queue;
        this.callback = callback;
        this.params = params;
        String date = AppContext.getRequestDate();
        this.params.put("request_date", date);
        // The token is derived from the same date string that is sent beside it.
        this.params.put("token", AppContext.getToken(date));
        send();
    }

    private void send() {
        ParamsRequest request = new ParamsRequest(Request.Method.POST, ApiUrls.FEEDBACK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            BaseResDTO resDTO = JsonParser.fromJson(response, BaseResDTO.class);
                            ResMsgIdDTO resMsgDTO;
                            // init receives null when the body could not be parsed into BaseResDTO
                            // at all.
                            if (resDTO == null || resDTO.getResultNum() != 200) {
                                resMsgDTO = new ResMsgIdDTO();
                                resMsgDTO.init(resDTO);
                            } else {
                                resMsgDTO = JsonParser.fromJson(response, ResMsgIdDTO.class);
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
                // The toast is shown only for lost connection and timeout; other errors just call
                // fail(null).
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if (callback != null) {
                    callback.fail(null);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map to build the POST form body.
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Reply type whose data payload is a single string.
     */
    public class ResMsgIdDTO extends BaseNormalResDTO<String> {

    }
}
