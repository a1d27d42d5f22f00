/*
 * Serializable wrapper for the order-info response. It groups the pending-pay order info, a single
 * pay info, a PayAllInfoDTO with one pay info per channel, and a list of unpaid orders. All four
 * are plain references, null until set.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取订单信息的返回处理对象
 */
public class OrderSumInfoDTO implements Serializable {
    private static final long serialVersionUID = 9085721967677763310L;

    private OrderInfoNeedPayDTO orderInfo;//待付款订单信息
    /**
     * A single PayMoneyInfoDTO, kept alongside newPayInfo, which holds one per payment channel.
     */
    private PayMoneyInfoDTO payInfo;

    /**
     * 新支付相关信息
     */
    private PayAllInfoDTO newPayInfo;

    /**
     * 待付款订单
     */
    private List<FinalOrderDTO> unpay_show;

    public OrderInfoNeedPayDTO getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoNeedPayDTO orderInfo) {
        this.orderInfo = orderInfo;
    }

    public PayMoneyInfoDTO getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayMoneyInfoDTO payInfo) {
        this.payInfo = payInfo;
    }

    public List<FinalOrderDTO> getUnpay_show() {
        return unpay_show;
    }

    public void setUnpay_show(List<FinalOrderDTO> unpay_show) {
        this.unpay_show = unpay_show;
    }

    public PayAllInfoDTO getNewPayInfo() {
        return newPayInfo;
    }

    public void setNewPayInfo(PayAllInfoDTO newPayInfo) {
        this.newPayInfo = newPayInfo;
    }
}
