/*
 * Holds the payment parameters returned for an order. The fields from appid to sign belong to the
 * second payment channel, and param_str belongs to the first. No setters exist, so only Gson fills
 * these fields.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class PayMoneyInfoDTO implements Serializable {
    private static final long serialVersionUID = 6032711490845678110L;

    private String out_trade_no;
    private String param_str; // 支付宝订单串
    private String appid; // 微信支付
    private String partnerid;
    private String prepayid;
    /**
     * Gson matches by field name, so the JSON key must be packageValue.
     */
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getParam_str() {
        return param_str;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
