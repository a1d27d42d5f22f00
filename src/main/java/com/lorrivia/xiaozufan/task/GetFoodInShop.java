/*
 * Loads the foods in one shop for a host and category, and passes the result to a TaskCallback as
 * a BaseResDTO. It accepts either of two reply shapes. The constructor builds the query and
 * enqueues it immediately. On a 200 result the body is parsed as a list of FoodSmallCategoryDTO.
 * If that parse throws, the body is parsed again as ResZixuanFoodDTO, whose payload pairs a
 * category list with foods grouped under string keys. Before success is called, the default time
 * zone is set to GMT+8 for the whole process and the gap between server response time and device
 * clock is stored in UserSession.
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
import com.lorrivia.xiaozufan.common.LogUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.BaseListResDTO;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.FoodSmallCategoryDTO;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * 获取店铺内的商品
 *
 */
public class GetFoodInShop {

    private RequestQueue requestQueue;
    /**
     * Typed as BaseResDTO because the delivered object can be either DTO class, so callers must
     * check its runtime type.
     */
    TaskCallback<BaseResDTO> callback;

    public GetFoodInShop(RequestQueue requestQueue, long hostId, long shopId, String category, TaskCallback<BaseResDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        String request_date = AppContext.getRequestDate();
        String token = AppContext.getToken(request_date);
        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.FOOD_IN_SHOP_URL).append("?")
                .append("token=").append(token)
                .append("&request_date=").append(request_date)
                .append("&host_id=" + hostId)
                .append("&shop_id=" + shopId)
                .append("&category=" + category);
        String url = builder.toString();
        sendRequest(url);


    }

    private void sendRequest(String url) {
        ParamsRequest p = new ParamsRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Declared as Object because it holds one of two DTO classes, and the cast to
                // BaseResDTO below brings them under one type.
                Object resDTO;
                try {
                    BaseResDTO baseDTO = JsonParser.fromJson(response, BaseResDTO.class);
                    if (baseDTO != null && baseDTO.getResultNum() == 200) {
                        try {
                            resDTO = JsonParser.fromJson(response, ResFoodDTO.class);
                        } catch (Exception e) {
                            LogUtil.log("" + e.getMessage());
                            resDTO = JsonParser.fromJson(response, ResZixuanFoodDTO.class);
                        }
                    } else {
                        // Non-200 replies always use the list form, initialised from the base
                        // fields.
                        resDTO = new ResFoodDTO();
                        ((ResFoodDTO) resDTO).init(baseDTO);
                    }
                    if (callback != null) {
                        BaseResDTO dto = (BaseResDTO) resDTO;
                        // This changes the JVM-wide default time zone, affecting all later code in
                        // the process that relies on the default zone, not just this task.
                        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
                        // The offset is server time minus device time: a response time of 1000500
                        // against a device clock of 1000000 stores 500. It runs only when a
                        // callback is set, and also on non-200 replies.
                        UserSession.getInstance().setTimeOffset(dto.getResponseTime() - (new Date()).getTime());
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
                if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if(callback!=null){
                    callback.fail(null);
                }
            }
        });
        requestQueue.add(p);
    }

    public class ResFoodDTO extends BaseListResDTO<FoodSmallCategoryDTO> {
    }

    /**
     * The fallback shape, used only when the list parse throws; its payload is a single
     * FoodListDTO object rather than a list.
     */
    public class ResZixuanFoodDTO extends BaseNormalResDTO<ResZixuanFoodDTO.FoodListDTO> {
        public class FoodListDTO {
            private List<FoodSmallCategoryDTO> catex;
            /**
             * TreeMap keeps the grouping keys in string order, so iteration goes by key text, e.g.
             * "10" before "9".
             */
            private TreeMap<String, List<FoodDetailDTO>> food;

            public List<FoodSmallCategoryDTO> getCatex() {
                return catex;
            }

            public TreeMap<String, List<FoodDetailDTO>> getFood() {
                return food;
            }
        }
    }
}
