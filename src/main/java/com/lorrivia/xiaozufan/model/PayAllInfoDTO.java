/*
 * Serializable pair of PayMoneyInfoDTO objects, one in alipay and one in wechatpay, each null
 * until its setter is called.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

/**
 * 新支付信息
 */
public class PayAllInfoDTO implements Serializable {
    private static final long serialVersionUID = -7328529700146575740L;
    private PayMoneyInfoDTO alipay;
    private PayMoneyInfoDTO wechatpay;

    public PayMoneyInfoDTO getAlipay() {
        return alipay;
    }

    public void setAlipay(PayMoneyInfoDTO alipay) {
        this.alipay = alipay;
    }

    public PayMoneyInfoDTO getWechatpay() {
        return wechatpay;
    }

    public void setWechatpay(PayMoneyInfoDTO wechatpay) {
        this.wechatpay = wechatpay;
    }
}
