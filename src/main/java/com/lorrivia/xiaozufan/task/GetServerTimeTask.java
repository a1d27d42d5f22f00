/*
 * Fetches the server time with a plain ParamsRequest as soon as the task is constructed, and
 * stores the parsed value in AppContext.
 */
package com.lorrivia.xiaozufan.task;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;

public class GetServerTimeTask {
	private RequestQueue queue;

	public GetServerTimeTask(RequestQueue queue) {
		this.queue = queue;
		fetchTime(ApiUrls.SERVER_TIME_URL);
	}

	private void fetchTime(String url) {
		StringRequest sr = new ParamsRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Blank replies are ignored and a non-numeric body is only logged, so the
						// stored server time stays unchanged on any bad reply. Network errors are
						// dropped silently.
						result = result.trim();
						if (TextUtils.isEmpty(result))
							return;

						try {
							long time = Long.parseLong(result);
							AppContext.getInstance().setServerTime(time);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// A 30-second timeout, up to 3 retries, and a backoff multiplier of 1.0, so every retry
		// keeps the same timeout.
		sr.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		queue.add(sr);
	}
}
