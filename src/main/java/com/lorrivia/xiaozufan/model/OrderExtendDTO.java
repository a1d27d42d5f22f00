/*
 * Serializable holder for extra order data: a promotions map and the prize-redemption object
 * reused from OrderInfoNeedPayDTO.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 获取订单信息（最新）附加信息
 */
public class OrderExtendDTO implements Serializable {
    private static final long serialVersionUID = 2510781808743452219L;
    /**
     * 可能使用的优惠
     */
    private Map<String,Object> promotions;
    /**
     * 积分兑换
     */
    private OrderInfoNeedPayDTO.JifenExchangePrize jifen_exchange;

    /**
     * promotions has no setter, so nothing in this class assigns it and it stays null unless
     * filled from outside.
     */
    public Map<String, Object> getPromotions() {
        return promotions;
    }

    public OrderInfoNeedPayDTO.JifenExchangePrize getJifen_exchange() {
        return jifen_exchange;
    }

    public void setJifen_exchange(OrderInfoNeedPayDTO.JifenExchangePrize jifen_exchange) {
        this.jifen_exchange = jifen_exchange;
    }
}
