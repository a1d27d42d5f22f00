/*
 * Logs a user in with either a password or a verification code by POSTing a form, and hands a
 * UserInfoDTO to a TaskCallback. The static entry points call the private constructor, which
 * builds the parameter map, adds request_date with its matching token, and queues the request
 * immediately. Each reply is parsed twice: first as BaseResDTO to check for result 200, then fully
 * as UserInfoDTO. Any other result produces a UserInfoDTO filled from the base fields.
 */
package com.lorrivia.xiaozufan.task;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginTask {

	TaskCallback<UserInfoDTO> callback;
	private RequestQueue queue;
	Map<String, String> params;

	public static void loginWithPassword(RequestQueue queue, String userName,
			String password, TaskCallback<UserInfoDTO> callback) {
		// The null code is skipped by the isEmpty check, so only the password is sent.
		new LoginTask(queue, userName, password, null, callback);
	}

	public static void loginWithCode(RequestQueue queue, String userName,
			String code, TaskCallback<UserInfoDTO> callback) {
		new LoginTask(queue, userName, null, code, callback);
	}

	private LoginTask(RequestQueue queue, String userName, String password,
			String code, TaskCallback<UserInfoDTO> callback) {
		this.queue = queue;
		this.callback = callback;
		params = new HashMap<String, String>();
		// user_name is always put, even when null, unlike the optional password and code.
		params.put("user_name", userName);
		if (!TextUtils.isEmpty(password))
			params.put("password", password);
		if (!TextUtils.isEmpty(code))
			params.put("code", code);

		// The token is derived from this same request_date string, so the server receives a
		// matching pair.
		String requestDate = AppContext.getRequestDate();
		params.put("request_date", requestDate);
		String token = AppContext.getToken(requestDate);
		params.put("token", token);

		execute();
	}

	private void execute() {
		StringRequest sr = new ParamsRequest(Request.Method.POST,
				ApiUrls.USER_LOGIN_URL, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							BaseResDTO resDto = JsonParser.fromJson(response,
									BaseResDTO.class);
							UserInfoDTO userInfoDTO = null;
							if (resDto != null
									&& resDto.getResultNum() == 200) {
								userInfoDTO = JsonParser.fromJson(response,
										UserInfoDTO.class);
							} else {
								// Server-side failures still arrive through success. Callers tell
								// them apart by the result fields that init copies from resDto.
								userInfoDTO = new UserInfoDTO();
								userInfoDTO.init(resDto);
							}
							if (callback != null)
								callback.success(userInfoDTO);
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null)
								callback.fail(null);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only connection and timeout errors show the toast, but every error
						// reaches fail.
						if (error instanceof NoConnectionError
								|| error instanceof TimeoutError)
							ToastUtil.show("请检查网络");
						if (callback != null)
							callback.fail(null);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

		};

		queue.add(sr);
	}

}
