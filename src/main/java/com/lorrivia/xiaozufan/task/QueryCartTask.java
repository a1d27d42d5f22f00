/*
 * Fetches the shopping cart for a temporary user and host through a query-string request and
 * presents the reply as a list of orders with promotions and grouped meal tickets. The static
 * query methods only construct the task; the private constructor builds the signed URL, and send
 * queues it. On a 200 result the reply is parsed into ResPayOrderDTO. Its ResOrderWrapDTO merges
 * the order map and the promotion data into a cached list in getOrder. getCoupon reads that cached
 * list to label tickets, so getOrder must run first.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.PromotionDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Each instance serves one request; the listeners created in send read the callback field.
 */
public class QueryCartTask {

    private RequestQueue requestQueue;

    TaskCallback<ResPayOrderDTO> callback;

    /**
     *  查询购物车信息服务
     * @param requestQueue
     * @param tempUserId
     * @param hostId
     * @param callback
     */
    public static void query(RequestQueue requestQueue, long tempUserId, long hostId, TaskCallback<ResPayOrderDTO> callback) {
        // The short form passes userId 0, so no user_id is sent, and it fixes have_promotion and
        // pay_type at 0.
        new QueryCartTask(requestQueue, 0, tempUserId, hostId, 0, 0, callback);
    }

    /**
     *  查询购物车信息服务
     * @param requestQueue
     * @param userId
     * @param callback
     */
    public static void query(RequestQueue requestQueue, long userId, long tempUserId, long hostId, int havePromotion, int payType, TaskCallback<ResPayOrderDTO> callback) {
        new QueryCartTask(requestQueue, userId, tempUserId, hostId, havePromotion, payType, callback);
    }

    private QueryCartTask(RequestQueue requestQueue, long userId, long tempUserId, long hostId, int havePromotion, int payType, TaskCallback<ResPayOrderDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;

        String currentDate = AppContext.getRequestDate();
        String token = AppContext.getToken(currentDate);
        // Example: token T, date D, tempUserId 5 and hostId 7 with the short form give
        // QUERY_CART?token=T&request_date=D&temp_user_id=5&host_id=7&have_promotion=0&pay_type=0.
        // Values are appended as they stand.
        String url = ApiUrls.QUERY_CART + "?token=" + token + "&request_date=" + currentDate + "&temp_user_id=" + tempUserId +  "&host_id=" + hostId + "&have_promotion=" + havePromotion + "&pay_type=" + payType;
        // user_id is appended only for positive ids, so 0 or a negative id leaves it out.
        if(userId > 0) {
            url = url + "&user_id=" + userId;
        }

        send(url);
    }

    /**
     * 提交数据
     */
    private void send(String url) {
        // Only the URL and the listeners are passed, and no params map or retry policy is set
        // here, so every input travels in the query string.
        ParamsRequest req = new ParamsRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    BaseResDTO res = JsonParser.fromJson(response, BaseResDTO.class);
                    ResPayOrderDTO obj = null;

                    // A 200 result is parsed again as the full ResPayOrderDTO; otherwise an empty
                    // one is filled by init from the base result.
                    if (res != null && res.getResultNum() == 200) {
                        obj = JsonParser.fromJson(response, ResPayOrderDTO.class);
                    } else {
                        obj = new ResPayOrderDTO();
                        obj.init(res);
                    }

                    if(callback != null) {
                        callback.success(obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null) {
                        callback.fail(null);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            // Unlike the other tasks, this toast appears even when no callback is registered.
            if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                ToastUtil.show("请检查网络");
            }
                if(callback != null) {
                    callback.fail(null);
                }
            }
        });

        requestQueue.add(req);
    }

    // 查询购物车服务结果
    public class ResPayOrderDTO extends BaseNormalResDTO<ResPayOrderDTO.ResOrderWrapDTO> {

        /**
         * Mirrors the reply's data object; orders is not filled by the parse itself but is a cache
         * that getOrder builds from the order map.
         */
        public class ResOrderWrapDTO {
            /**
             * Stays null until getOrder first runs; getCoupon depends on it for shop names.
             */
            private List<PayOrderDTO>   orders;
            private int                 quantity;       // 总菜数
            private Map<String, PayOrderDTO> order;     // 订单
            private double              sum_price;      // 总价格
            /**
             * Keyed by product id as a string for per-item savings, plus an "htmlTag" entry that
             * holds per-product tag maps.
             */
            private Map<String, Map<String, Object>> promotion;      // 优惠
            /**
             * Keys are business ids as strings, or "host"; the TreeMap keeps them in string order.
             */
            private TreeMap<String, List<FanpiaoDTO>> coupon; // 饭票

            public int getQuantity() {
                return quantity;
            }

            public double getSum_price() {
                return sum_price;
            }

            public List<PayOrderDTO> getOrder() {
                // A non-empty cache is returned at once, so promotions are attached only on the
                // first build and repeated calls never add them twice.
                if(orders == null) {
                    orders = new ArrayList<PayOrderDTO>();
                } else if(orders.size() > 0) {
                    return orders;  // 已合并过, 不再重复添加
                }

                // An absent or empty order map returns null and leaves orders as an empty list, so
                // the next call tries again.
                if(order != null && order.size() > 0) {
                    for(String o : order.keySet()) {
                        orders.add(order.get(o));
                    }

                    // 添加优惠
                    if(promotion != null && orders.size() > 0) {
                        for(int i = 0; i < orders.size(); i ++) {
                            PayOrderDTO payOrderDTO = orders.get(i);
                            long mid = payOrderDTO.getPid();
                            // Example: pid 12 looks up promotion["12"]; if its saveMoney is 3.5,
                            // that order's aSaveMoney becomes 3.5.
                            Map<String, Object> map = promotion.get(mid + "");
                            Map<String, Object> htmlTag = promotion.get("htmlTag");

                            if(map != null) {
                                Object obj = map.get("saveMoney");
                                if(obj != null) {
                                    // The parsed value must arrive as a Double for this cast to
                                    // succeed.
                                    double aSaveMoney = (double) obj;
                                    payOrderDTO.setaSaveMoney(aSaveMoney);
                                }
                            }

                            if(htmlTag != null) {
                                // htmlTag["12"] is a map, and each of its non-null values becomes
                                // one PromotionDTO, so two entries add two promotions to that
                                // order.
                                Map<String, Object> tag = (Map<String, Object>) htmlTag.get(mid + "");
                                if(tag != null && tag.size() > 0) {
                                    Set<String> keys = tag.keySet();
                                    for(String key : keys) {
                                        Object obj = tag.get(key);
                                        if(obj != null) {
                                            // Converting to JSON and back turns the generic parsed
                                            // map into a typed PromotionDTO.
                                            String json = JsonParser.toJson(obj);
                                            PromotionDTO promotionDTO = JsonParser.fromJson(json, PromotionDTO.class);
                                            payOrderDTO.getaPromotionList().add(promotionDTO);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    return null;
                }

                return orders;
            }

            public Map<String, Map<String, Object>> getPromotion() {
                return promotion;
            }

            public TreeMap<String, List<FanpiaoDTO>> getCoupon() {
                // Runs on every call and rewrites the shop names each time, so repeated calls give
                // the same labels.
                if(coupon != null && coupon.size() > 0) {
                    Set<String> ids = coupon.keySet();
                    for(String id : ids) {
                        List<FanpiaoDTO> list = coupon.get(id);

                        // 获取商户名
                        String shopName = "";
                        // Shop names come from the cached orders list; if getOrder has not run
                        // yet, every non-host ticket gets an empty name.
                        if(orders != null && orders.size() > 0) {
                            for(PayOrderDTO cart : orders) {
                                // Matches a ticket group to the first order whose bid, as a
                                // string, equals the group key; for example key "8" matches bid 8.
                                if(id.equals(cart.getBid() + "")) {
                                    shopName = cart.getShop_name();
                                    break;
                                }
                            }
                        }

                        if(list != null && list.size() > 0) {
                            // Inside this loop the name coupon refers to the ticket and hides the
                            // field.
                            for(FanpiaoDTO coupon : list) {
                                // Tickets under the "host" key get the general-ticket label
                                // whatever the orders hold.
                                if("host".equals(id)) {
                                    coupon.setShopName("通用饭票");
                                } else {
                                    coupon.setShopName(FormatUtils.emptyIfNull(shopName));
                                }
                            }
                        }
                    }
                }

                return coupon;
            }
        }
    }
}
