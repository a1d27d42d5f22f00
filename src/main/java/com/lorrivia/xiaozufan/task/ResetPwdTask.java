/*
 * Sends a password-change POST for a user, either by phone or by old password, and reports the
 * result through a TaskCallback. A static entry point builds the task, whose constructor fills the
 * form map and at once calls execute, which queues a ParamsRequest whose getParams returns that
 * map. The reply is first read as BaseResDTO, and only a result number of 200 leads to a full
 * parse into ResResetPwdDTO. Otherwise a fresh ResResetPwdDTO is filled from the base result.
 * Parse exceptions and Volley errors both end in callback.fail with null.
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
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdTask {

	TaskCallback<ResResetPwdDTO> callback;
	private RequestQueue queue;
	Map<String, String> params;

	/**
	 * 用户更改密码 根据手机号
	 */
	public static void resetByPhone(RequestQueue queue, long id, String phone,
			String password, TaskCallback<ResResetPwdDTO> callback) {
		// An empty old password makes the constructor leave out old_password. The task object is
		// not kept by anyone; only its queued request carries on.
		new ResetPwdTask(queue, id, phone, "", password, callback);
	}

	/**
	 * 用户更改密码 旧密码
	 */
	public static void resetByOldPassword(RequestQueue queue, long id,
			String oldPassword, String password,
			TaskCallback<ResResetPwdDTO> callback) {
		// An empty phone means no phone field is sent, so this form carries the old password
		// instead.
		new ResetPwdTask(queue, id, "", oldPassword, password, callback);
	}

	private ResetPwdTask(RequestQueue queue, long id, String phone,
			String oldPassword, String password,
			TaskCallback<ResResetPwdDTO> callback) {
		this.queue = queue;
		this.callback = callback;

		params = new HashMap<String, String>();
		params.put("user_id", id + "");
		// Null or empty values are skipped, so each entry point sends only its own credential.
		if (!TextUtils.isEmpty(phone))
			params.put("phone", phone);
		if (!TextUtils.isEmpty(oldPassword))
			params.put("old_password", oldPassword);
		params.put("password", password);
		// The token is computed from this exact request_date string, and the two are sent together
		// in one form.
		String requestDate = AppContext.getRequestDate();
		params.put("request_date", requestDate);
		String token = AppContext.getToken(requestDate);
		params.put("token", token);

		// The request is queued from inside the constructor, so params and callback have to be
		// assigned before this call.
		execute();
	}

	private void execute() {
		StringRequest sr = new ParamsRequest(Request.Method.POST,
				ApiUrls.PASSWORD_URL, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							BaseResDTO resDto = JsonParser.fromJson(response,
									BaseResDTO.class);
							ResResetPwdDTO resResetPwdDTO = null;
							if (resDto != null
									&& resDto.getResultNum() == 200) {
								resResetPwdDTO = JsonParser.fromJson(response,
										ResResetPwdDTO.class);
							} else {
								// A non-200 result, or a reply that did not parse as BaseResDTO,
								// is still reported through success rather than fail, with the
								// base fields copied in by init.
								resResetPwdDTO = new ResResetPwdDTO();
								resResetPwdDTO.init(resDto);
							}

							// With a null callback the parsed result is simply dropped. An
							// exception thrown inside success itself is caught below and turns
							// into fail(null).
							if (callback != null)
								callback.success(resResetPwdDTO);
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null)
								callback.fail(null);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only connection and timeout errors show the network toast, but every
						// error type reaches fail.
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

	/**
	 * The result type whose payload is a Boolean, through BaseNormalResDTO's type argument.
	 */
	public class ResResetPwdDTO extends BaseNormalResDTO<Boolean> {

	}
}
