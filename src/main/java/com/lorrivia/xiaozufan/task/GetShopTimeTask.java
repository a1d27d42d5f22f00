/*
 * Fetches delivery times for one shop with a GET that carries token, request date, host id, shop
 * id and type in the query string. On a 200 reply, the payload maps id strings to ShoppingTimeDTO
 * entries, and each entry holds its own map of ShoppingDeliveryDTO. assignCcIds copies each
 * numeric key into its matching object, so every object carries its own id. Network errors and
 * parse or number-format exceptions end in fail(null), and any other reply goes to success.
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
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.ShoppingDeliveryDTO;
import com.lorrivia.xiaozufan.model.ShoppingTimeDTO;

import java.util.TreeMap;

public class GetShopTimeTask {
	public static final int MODE_OFF=0;
	public static final int MODE_ON=1;
	
	private RequestQueue queue;
	TaskCallback<ResShopTimeDTO> callback;

	/**
	 * As a TreeMap with String keys, the payload sorts its keys as text, so "10" comes before "2".
	 */
	public class ResShopTimeDTO extends BaseNormalResDTO<TreeMap<String, ShoppingTimeDTO>> {}

	public GetShopTimeTask(RequestQueue queue, long hostId, long shopId, int type, TaskCallback<ResShopTimeDTO> callback) {
		this.queue = queue;
		this.callback = callback;
		String requestDate = AppContext.getRequestDate();
		String token = AppContext.getToken(requestDate);
		loadUrl(ApiUrls.shopTime + "?token=" + token + "&request_date="
				+ requestDate + "&host_id=" + hostId + "&shop_id=" + shopId + "&type=" + type);
	}

    private void loadUrl(String url) {
        ParamsRequest request = new ParamsRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            BaseResDTO baseRes = JsonParser.fromJson(response,
                                    BaseResDTO.class);
                            ResShopTimeDTO dto = null;
                            if (baseRes != null && baseRes.getResultNum() == 200) {
                                dto = JsonParser.fromJson(response, ResShopTimeDTO.class);
                                // Ids are assigned only when the typed parse yielded a payload. A
                                // null dto still reaches success.
                                if(dto!=null&&dto.getResponse()!=null){
                                	TreeMap<String, ShoppingTimeDTO> timeMap = dto.getResponse();
                                	//默认送餐时间
                                	assignCcIds(timeMap);
                                }
                            } else {
                                dto = new ResShopTimeDTO();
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

	/**
	 * Public and static because GetShopTask applies the same assignment to a shop host's time
	 * list. It changes the given map's values in place, and a null or empty map is left alone.
	 */
	public static void assignCcIds(TreeMap<String, ShoppingTimeDTO> timeMap) {
		if(timeMap!=null&&timeMap.size()>0){
			for (String ccIdStr : timeMap.keySet()) {
				ShoppingTimeDTO timeDTO = timeMap.get(ccIdStr);
				if(timeDTO!=null){
					// Keys must be integer strings: "3" sets ccId 3. A non-numeric key throws
					// NumberFormatException, which the response handlers catch and report as
					// fail(null).
					timeDTO.setCcId(Integer.parseInt(ccIdStr));
					TreeMap<String, ShoppingDeliveryDTO> deliveryMap = timeDTO.getList();
					// The inner delivery map is keyed the same way. A null delivery entry is
					// skipped, and a null time entry skips its whole inner map.
					for (String ccIdStr2 : deliveryMap.keySet()) {
						ShoppingDeliveryDTO deliveryDTO = deliveryMap.get(ccIdStr2);
						if(deliveryDTO!=null){
							deliveryDTO.setCcId(Integer.parseInt(ccIdStr2));
						}
					}
				}
			}
		}
	}
}
