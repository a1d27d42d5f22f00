/*
 * Sends a PUT to the order-status endpoint with a form body of request date, token, order id and
 * optional back info, and gives the callback a result whose payload is a Boolean. The constructor
 * fills the parameters and fires the request at once, so creating the object is the call. Network
 * errors and parse exceptions end in fail(null), while any reply that parses, a non-200 one
 * included, goes to success.
 */
package com.lorrivia.xiaozufan.task;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.LogUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取订单状态任务
 */
public class GetOrderStatusTask {
	private RequestQueue queue;
	TaskCallback<ResDTO> callback;
	Map<String, String> params;

	public class ResDTO extends BaseNormalResDTO<Boolean> {}
	
	/**
	 * params must be filled before sendRequest runs, since the getParams override returns this
	 * same map when the request body is built.
	 */
	public GetOrderStatusTask(RequestQueue queue, String orderId, String backInfo, TaskCallback<ResDTO> callback) {
		this.queue = queue;
		this.callback = callback;
		params = new HashMap<String, String>();
		// The same date string is sent and also used to derive the token, so both values come from
		// this one call.
		String requestDate = AppContext.getRequestDate();
		params.put("request_date", requestDate);
		String token = AppContext.getToken(requestDate);
		params.put("token", token);
		params.put("order_id", orderId);
		// TextUtils.isEmpty is true for null and for "", so back_info is left out of the body in
		// both cases.
		if(!TextUtils.isEmpty(backInfo)){
			params.put("back_info", backInfo);
		}
		sendRequest();
	}

	private void sendRequest() {
        StringRequest request = new ParamsRequest(Request.Method.PUT, ApiUrls.orderStatus,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            BaseResDTO baseRes = JsonParser.fromJson(response, BaseResDTO.class);
                            ResDTO dto = null;
                            if (baseRes != null && baseRes.getResultNum() == 200) {
                                dto = JsonParser.fromJson(response, ResDTO.class);
                            } else {
                                // A null base result or any non-200 number yields an empty ResDTO
                                // filled through init and still passed to success, so callers must
                                // check the result themselves.
                                dto = new ResDTO();
                                dto.init(baseRes);
                            }
                            if (callback != null) {
                                callback.success(dto);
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
                    	// The timing fields are static and shared by every instance, so the logged
                    	// delay runs from the latest send of any instance. errorCount++ logs the
                    	// old value, so the first error shows 0.
                    	responseTime = System.currentTimeMillis();
                    	LogUtil.log("req", errorCount++ + "-----" + (responseTime - requestStartTime));
                    	if(error instanceof NoConnectionError || error instanceof TimeoutError){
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
            }
        };
        // With a multiplier of 1.0, Volley doubles the timeout on each retry. Up to four attempts
        // can run, with timeouts of 30, 60, 120 and then 240 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
        requestStartTime = System.currentTimeMillis();
        queue.add(request);
    }

    static long requestStartTime = 0;
	static long responseTime = 0;
	static int errorCount = 0;

}
