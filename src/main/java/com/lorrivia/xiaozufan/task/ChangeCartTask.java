/*
 * Changes the quantity of one cart entry by sending order_id, quantity and the temporary user and
 * host ids in a PUT to the cart endpoint. The constructor both builds the parameters and enqueues,
 * so each instance sends exactly one request. Quantity is passed through as given, with no range
 * check in this code. The reply is parsed in two steps and forwarded to the callback.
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

/** 增减购物车 */
public class ChangeCartTask {

	Map<String, String> params;

	TaskCallback<ResDTO> callback;

	private RequestQueue queue;

	public ChangeCartTask(RequestQueue mQueue, long temp_user_id, long order_id, int quantity,
			long host_id, TaskCallback<ResDTO> callback) {
		this.queue = mQueue;
		this.callback = callback;
		params = new HashMap<String, String>();
		params.put("temp_user_id", temp_user_id + "");
		params.put("order_id", order_id + "");
		params.put("quantity", quantity + "");
		params.put("host_id", host_id + "");
		// Date and token are taken from one captured value so the server receives a matching pair.
		String requestDate = AppContext.getRequestDate();
		params.put("request_date", requestDate);
		params.put("token", AppContext.getToken(requestDate));
		enqueue();
	}

	private void enqueue() {
		queue.add(new ParamsRequest(Method.PUT, ApiUrls.CART_URL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					BaseResDTO bResDTO = JsonParser.fromJson(response, BaseResDTO.class);
					ResDTO resDTO;
					// Only result 200 is fully parsed; other results still reach success as an
					// empty ResDTO initialised from the base reply, so callers must check the
					// result number.
					if (bResDTO != null && bResDTO.getResultNum() == 200) {
						resDTO = JsonParser.fromJson(response, ResDTO.class);
					} else {
						resDTO = new ResDTO();
						resDTO.init(bResDTO);
					}
					if (callback != null) {
						callback.success(resDTO);
					}
				} catch (Exception e) {
					// A failed parse prints the stack trace and reports fail with null.
					e.printStackTrace();
					if (callback != null) {
						callback.fail(null);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast shows for no-connection and timeout errors even when no callback is
				// registered.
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
				return params;
			}

		});
	}

	/**
	 * Reply type for this task, with its data payload typed as String.
	 */
	public class ResDTO extends BaseNormalResDTO<String> {
	}

}
