/*
 * Fetches a page of a user's orders and reshapes them before handing them to a TaskCallback. The
 * constructor queues the request at once and keeps type in a field so the listener can stamp it
 * onto orders. On a 200 result the listener post-processes both lists. Paid orders get millisecond
 * timestamps and parsed promotions. Each unpaid entry gets a timestamp, its display orders get the
 * Jifen data and promotions, and its payorders are appended to the getCcPayorders list. Before
 * calling success the listener sets the default time zone and records the server time offset in
 * UserSession.
 */
package com.lorrivia.xiaozufan.task;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorrivia.xiaozufan.adapter.OrderListAdapter;
import com.lorrivia.xiaozufan.common.ApiUrls;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.BaseNormalResDTO;
import com.lorrivia.xiaozufan.model.BaseResDTO;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.OrderExtendDTO;
import com.lorrivia.xiaozufan.model.OrderInfoNeedPayDTO;
import com.lorrivia.xiaozufan.model.OrderSumInfoDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.PromotionDTO;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class GetOrderInfoTask {

    private RequestQueue requestQueue;
    TaskCallback<ResOrderDTO> callback;
    /**
     * Final so the anonymous listener can read it after the constructor returns. It is written as
     * CcOrderType onto every paid order and every unpay_show order.
     */
    final int type;

    public class ResOrderDTO extends BaseNormalResDTO <ResOrderDTO.ResOrderList>{

        public class ResOrderList {
            private List<FinalOrderDTO> pay;

            private List<UnpayOrderInfoDTO> unpay;

            public List<UnpayOrderInfoDTO> getUnpay() {
                return unpay;
            }

            public void setUnpay(List<UnpayOrderInfoDTO> unpay) {
                this.unpay = unpay;
            }

            public List<FinalOrderDTO> getPay() {
                return pay;
            }

            public void setPay(List<FinalOrderDTO> pay) {
                this.pay = pay;
            }
        }


    }

    public GetOrderInfoTask(RequestQueue requestQueue, long userId, int type, int page, int pageSize, TaskCallback<ResOrderDTO> callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        this.type = type;
        String requestDate = AppContext.getRequestDate();
        String token = AppContext.getToken(requestDate);
        addRequest(ApiUrls.ORDER_INFO + "?token=" + token + "&request_date=" + requestDate+"&user_id="+userId+"&type="+type+"&page="+page+"&page_size="+pageSize );

    }

    public GetOrderInfoTask(RequestQueue requestQueue, long userId, int type, int page, TaskCallback<ResOrderDTO> callback){
        this(requestQueue, userId, type, page, 20, callback);
    }


    private void addRequest(String url) {
        ParamsRequest request = new ParamsRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                try {
                    BaseResDTO baseRes = JsonParser.fromJson(json, BaseResDTO.class);
                    ResOrderDTO res = null;
                    if (baseRes != null && baseRes.getResultNum() == 200) {
                        res = JsonParser.fromJson(json, ResOrderDTO.class);
                        // Post-processing runs only when the typed parse produced a response
                        // object; otherwise the DTO is passed on as parsed.
                        if (res != null && res.getResponse() != null) {
                            ResOrderDTO.ResOrderList resOrderList = res.getResponse();
                            List<FinalOrderDTO> payOrderList = resOrderList.getPay();
                            if (payOrderList != null) {
                                for(FinalOrderDTO order : payOrderList){
                                    order.setCcOrderType(type);
                                    // do_time is in seconds. The 1000L literal makes the multiply
                                    // run in long, so 1,500,000,000 becomes 1,500,000,000,000 ms
                                    // without int overflow.
                                    order.setTimeStamp(order.getDo_time() * 1000L);
                                    OrderExtendDTO extend = order.getExtend();
                                    if(extend != null){
                                        // Promotions are parsed only for orders that carry an
                                        // extend object; orders without one keep their promotion
                                        // list unchanged.
                                        List<PromotionDTO> promotionList = parsePromotions(extend.getPromotions(), order.getPayfrom());
                                        order.getaPromotionList().addAll(promotionList);
                                    }
                                }
                            }
                            List<UnpayOrderInfoDTO> unPayOrderInfoList = resOrderList.getUnpay();
                            // A null order_info on any unpaid entry throws inside the try, and the
                            // whole response then ends in fail(null).
                            if(unPayOrderInfoList != null && unPayOrderInfoList.size() > 0){
                                for (UnpayOrderInfoDTO unpayOrderInfo : unPayOrderInfoList){
                                    // ctime is converted through OrderListAdapter.parseTime and
                                    // getTime() into the same timestamp field that paid orders
                                    // fill.
                                    unpayOrderInfo.setTimeStamp(OrderListAdapter.parseTime(unpayOrderInfo.getCtime()).getTime());
                                    OrderSumInfoDTO order_info = unpayOrderInfo.getOrder_info();
                                    OrderInfoNeedPayDTO orderInfo = order_info.getOrderInfo();
                                    List<FinalOrderDTO> ccOrderList = order_info.getUnpay_show();
                                    //将未支付但不需要支付order和可支付order合并
                                    if (orderInfo != null) {
                                        //可以支付的order
                                        Map<String, PayOrderDTO> payorders = orderInfo
                                                .getPayorders();
                                        Map<String, Map<String, Object>> promotions = orderInfo
                                                .getPromotions();
                                        List<PayOrderDTO> ccPayOrders = orderInfo.getCcPayorders();
                                        OrderInfoNeedPayDTO.JifenExchangeMoney jifenExchangeMoney = orderInfo
                                                .getJifen_exchange_money();
                                        OrderInfoNeedPayDTO.JifenExchangePrize jifenExchangePrize = orderInfo
                                                .getJifen_exchange();
                                        Set<String> orderSet = payorders.keySet();

                                        if(ccOrderList != null && ccOrderList.size() > 0){
                                            for (FinalOrderDTO ccOrder: ccOrderList) {
                                                ccOrder.setCcOrderType(type);
                                                // The Jifen money amount is set only when unpay_show
                                                // holds exactly one order. With two or more orders,
                                                // none of them gets it.
                                                if (jifenExchangeMoney != null
                                                        && ccOrderList.size() == 1) {
                                                    ccOrder.setCcJifenMoney(jifenExchangeMoney
                                                            .getJifen_mon());
                                                }
                                                OrderExtendDTO extend = ccOrder.getExtend();
                                                if(extend != null){
                                                    // Promotions for a display order are looked up by
                                                    // its pid as a decimal string, so pid 42 reads
                                                    // promotions.get("42"). A null promotions map passes
                                                    // null, and parsePromotions then returns an empty
                                                    // list.
                                                    List<PromotionDTO> promotionList = parsePromotions(promotions == null ? null : promotions.get(Long.toString(ccOrder.getPid())), ccOrder.getPayfrom());
                                                    ccOrder.getaPromotionList().addAll(promotionList);
                                                }else{
                                                    // An order without extend gets a fresh one here, so
                                                    // the jifen_exchange data below can be attached to
                                                    // every display order. No promotions are parsed for
                                                    // such an order.
                                                    extend = new OrderExtendDTO();
                                                    ccOrder.setExtend(extend);
                                                }
                                                extend.setJifen_exchange(jifenExchangePrize);
                                            }
                                        }


                                        // Each payable order is appended to the getCcPayorders
                                        // list, with its promotions looked up by the same order id
                                        // key. Nothing clears that list first, so anything it
                                        // already held stays ahead of these entries.
                                        for (String orderId : orderSet) {
                                            PayOrderDTO payOrderDTO = payorders.get(orderId);
                                            if (promotions != null && promotions.get(orderId) != null) {
                                                // Here the second argument is the unpaid entry's
                                                // type rather than an order's payfrom.
                                                List<PromotionDTO> promotionList = parsePromotions(promotions.get(orderId), unpayOrderInfo.getType());
                                                payOrderDTO.getaPromotionList().addAll(promotionList);
                                            }
                                            ccPayOrders.add(payOrderDTO);
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        res = new ResOrderDTO();
                        res.init(baseRes);
                    }
                    if(callback != null){
                        if(res != null){
                            //将服务器端的时间偏移，同步到本地
                            TimeZone.setDefault(TimeZone
                                    .getTimeZone("GMT+8"));
                            // The offset is the server response time minus local time, in ms: a
                            // server time of 1,000,005,000 and a device time of 1,000,000,000 give
                            // +5,000. It is set before success, so the callback already sees the
                            // new offset.
                            UserSession.getInstance().setTimeOffset(res.getResponseTime() - new Date().getTime());
                        }
                        callback.success(res);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null){
                        callback.fail(null);
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                if (e instanceof NoConnectionError
                        || e instanceof TimeoutError) {
                    ToastUtil.show("请检查网络");
                }
                if(callback != null){
                    callback.fail(null);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Never returns null: a null map, a missing htmlTag entry or a null parse result all give an
     * empty list, so callers can addAll directly. The htmlTag value is serialised back to JSON and
     * parsed again as a map of PromotionDTO, with null values dropped.
     */
    public static List<PromotionDTO> parsePromotions(Map<String, Object> promotionRawMap, int payFrom){
        List<PromotionDTO> promotionList = new ArrayList<PromotionDTO>();
        if(promotionRawMap != null){
            Object htmlTagO = promotionRawMap.get("htmlTag");
            if(htmlTagO != null){
                String htmlTag = JsonParser.toJson(htmlTagO);
                Map<String, PromotionDTO> promotionMap = JsonParser.fromJsonToMap(htmlTag, String.class, PromotionDTO.class);
                if(promotionMap != null){
                    Set<String> promotionNameSet = promotionMap.keySet();
                    for(String promotionName : promotionNameSet){
                        PromotionDTO promotionDTO = promotionMap.get(promotionName);
                        if(promotionDTO != null){
                            promotionList.add(promotionDTO);
                        }
                    }
                }
            }
        }
        return promotionList;
    }
}
