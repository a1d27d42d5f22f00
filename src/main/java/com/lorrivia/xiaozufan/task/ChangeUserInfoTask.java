/*
 * Updates a user's profile by sending a PUT request and reporting the outcome through a
 * TaskCallback. The nested Builder collects only the fields the caller sets, and build passes that
 * map to the constructor. The constructor adds request_date and token and queues the request at
 * once. A reply whose result number is 200 is parsed in full. Any other reply still reaches
 * success, with a ResDTO set up from the base fields, while parse exceptions and Volley errors
 * reach fail(null).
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

public class ChangeUserInfoTask {
	private RequestQueue queue;
	TaskCallback<ResDTO> callback;
	Map<String, String> params;//请求参数
	public class ResDTO extends  BaseNormalResDTO<ResDTO.Result>{
		public class Result {
			private String result;

			public String getResult() {
				return result;
			}
		}
	}

	public static class Builder {
		private RequestQueue mQueue;
		/**
		 * Setters that are never called leave their keys out, so only the fields being changed are
		 * sent, and calling a setter twice keeps the last value.
		 */
		private Map<String, String> params = new HashMap<String, String>();

		public Builder(RequestQueue mQueue) {
			this.mQueue = mQueue;
		}
		public Builder setLoginUserId(long userId){
			params.put("user_id", userId + "");
			return this;
		}
		public Builder setGroupId(long groupId){
			params.put("host_id", groupId + "");
			return this;
		}
		public Builder setUserName(String userName){
			params.put("tname", userName);
			return this;
		}
		public Builder setUserPhone(String userPhone){
			params.put("phone", userPhone);
			return this;
		}
		public Builder setJihao(String building){
			params.put("building", building);
			return this;
		}
		public Builder setDanyuan(String unit){
			params.put("unit", unit);
			return this;
		}
		public Builder setFloor(String floor){
			params.put("floor", floor);
			return this;
		}
		public Builder setRoom(String room){
			params.put("address", room);
			return this;
		}
		public Builder setEmail(String email){
			params.put("uname", email);
			return this;
		}

		/**
		 * The builder's own map is handed over, not copied, so the date and token added by the
		 * constructor land in it too. Each build call sends a request straight away.
		 */
		public ChangeUserInfoTask build(TaskCallback<ResDTO> callback) {
			return new ChangeUserInfoTask(mQueue, params, callback);
		}
	}

	public ChangeUserInfoTask(RequestQueue queue, Map<String,String> params, TaskCallback<ResDTO> callback) {
		this.queue = queue;
		this.callback = callback;
		this.params = params;
		// The date is read once, before the token, so request_date and the input to getToken are
		// the same string.
		String currentDate = AppContext.getRequestDate();
		this.params.put("request_date", currentDate);
		this.params.put("token", AppContext.getToken(currentDate));
		sendRequest();
	}

	private void sendRequest(){
		ParamsRequest request = new ParamsRequest(Method.PUT, ApiUrls.CHANGE_USER_INFO, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try{
					BaseResDTO baseDTO = JsonParser.fromJson(response, BaseResDTO.class);
					ResDTO resDTO;
					if (baseDTO != null && baseDTO.getResultNum() == 200) {
						resDTO = JsonParser.fromJson(response, ResDTO.class);
					} else {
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
				if (volleyError instanceof NoConnectionError
						|| volleyError instanceof TimeoutError) {
					ToastUtil.show("请检查网络");
				}
				if (callback != null) {
					callback.fail(null);
				}
			}
		}) {
			// Volley reads getParams to build the form body of a POST or PUT, so this map is what
			// the server receives.
			@Override
			protected Map<String, String> getParams() {
				return params;
			};
		};

		queue.add(request);
	}
}
