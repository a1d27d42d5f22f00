/*
 * Holds an unpaid order and inherits the newest-first sort from TimeStamp.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class UnpayOrderInfoDTO extends TimeStamp implements Serializable {
    private static final long serialVersionUID = -5741952564038692080L;

    private String ctime; // yyyy-MM-dd HH:mm:ss
    /**
     * Add these minutes to ctime to get the payment deadline.
     */
    private int duration; // 支付时限(分钟)
    private int is_delete; // 0 待支付 2 已取消 3 已过期
    private int type; // 支付方式
    private OrderSumInfoDTO order_info;
    private String pids;

    public String getCtime() {
        return ctime;
    }

    public int getDuration() {
        return duration;
    }

    public int getIs_delete() {
        return is_delete;
    }

    /**
     * The setter lets the caller mark the order cancelled or expired locally, for example by
     * setting it to 2.
     */
    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public int getType() {
        return type;
    }

    public OrderSumInfoDTO getOrder_info() {
        return order_info;
    }

    public String getPids() {
        return pids;
    }
}
