/*
 * Loads one page of a user's balance records with a GET that carries token, request date, user id,
 * page and page size, then delivers a list-shaped result DTO. A 200 reply is parsed fully. Any
 * other reply becomes an empty DTO filled through init and still goes to success. Network and
 * parse failures go to fail(null).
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
import com.lorrivia.xiaozufan.model.BalanceDTO;
import com.lorrivia.xiaozufan.model.BaseListResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;

public class GetUserBalanceTask {
	private RequestQueue queue;
	TaskCallback<ResBalanceDTO> callback;

	/**
	 * Result type for one page of BalanceDTO entries, built on the shared list response base.
	 */
	public class ResBalanceDTO extends BaseListResDTO<BalanceDTO> {}

	public GetUserBalanceTask(RequestQueue queue, long userId, int page, TaskCallback<ResBalanceDTO> callback) {
		// Shorter form that fixes the page size at 20 records.
		this(queue, userId, page, 20, callback);
	}

	public GetUserBalanceTask(RequestQueue queue, long userId, int page, int pageSize, TaskCallback<ResBalanceDTO> callback) {
		this.queue = queue;
		this.callback = callback;
		String requestDate = AppContext.getRequestDate();
		String token = AppContext.getToken(requestDate);
		// Every value is joined into the query string as is, and the token is derived from the
		// same date string sent alongside it.
		loadUrl(ApiUrls.userBalance + "?token=" + token + "&request_date="
				+ requestDate + "&user_id=" + userId+ "&page=" + page	+ "&page_size=" + pageSize);
	}

    private void loadUrl(String url) {
        ParamsRequest request = new ParamsRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The first parse reads only the result number, so the typed list
                            // parse is skipped for error replies.
                            BaseResDTO baseRes = JsonParser.fromJson(response,	BaseResDTO.class);
                            ResBalanceDTO resDto = null;
                            if (baseRes != null && baseRes.getResultNum() == 200) {
                            	resDto = JsonParser.fromJson(response, ResBalanceDTO.class);
                            } else {
                            	resDto = new ResBalanceDTO();
                            	resDto.init(baseRes);
                            }
                            if (callback != null) {
                                callback.success(resDto);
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
                    	// Only no-connection and timeout errors show the network toast, but every
                    	// error type still calls fail(null).
                    	if(error instanceof NoConnectionError || error instanceof TimeoutError){
                    		ToastUtil.show("请检查网络");
                    	}
                        if (callback != null) {
                            callback.fail(null);
                        }
                    }
                });
        queue.add(request);
    }
}
