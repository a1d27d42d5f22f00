/*
 * Asks the server for a temporary user id with a GET that carries token and request date. It
 * stores the id in the UserSession singleton and then passes the id to the callback as a Long. No
 * result number is checked, and the reply is parsed straight into the typed DTO.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;

public class GetTempUserIdTask {
	private RequestQueue queue;
	TaskCallback<Long> callback;

	public class ResTempUserIdDTO extends BaseNormalResDTO<ResTempUserIdDTO.TempUser> {
        public class TempUser{
            /**
             * Only a getter exists, so this value comes solely from the JSON parse.
             */
            private long temp_user_id;

            public long getTemp_user_id() {
                return temp_user_id;
            }

        }
    }

	public GetTempUserIdTask(RequestQueue queue, TaskCallback<Long> callback) {
		this.queue = queue;
		this.callback = callback;
		String requestDate = AppContext.getRequestDate();
		String token = AppContext.getToken(requestDate);
		loadUrl(ApiUrls.tempUserId + "?token=" + token + "&request_date="
				+ requestDate);
	}

    private void loadUrl(String url) {
        ParamsRequest request = new ParamsRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A null dto or null payload throws a NullPointerException here or on
                            // the next line, and the catch turns it into fail(null).
                            ResTempUserIdDTO dto = JsonParser.fromJson(response, ResTempUserIdDTO.class);
                            ResTempUserIdDTO.TempUser tmp = dto.getResponse();
                            long id = tmp.getTemp_user_id();
                            // The session is updated before the callback runs, so code in success
                            // already sees the new temporary id.
                            UserSession.getInstance().setTempUserId(id);
                            if (callback != null) {
                                callback.success(id);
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
                        // No network toast here, and every Volley error reports fail(null).
                        if (callback != null) {
                            callback.fail(null);
                        }
                    }
                });
        queue.add(request);
    }
}
