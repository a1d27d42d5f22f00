/*
 * Holds an order deadline and a delivery time as strings.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class ShoppingDeliveryDTO implements Serializable {
    private static final long serialVersionUID = -3148793650610663902L;

    private String order; // 订餐截止时间
    private String delivery; // 送达时间
    private int ccId;

    public String getOrder() {
        return order;
    }

    public String getDelivery() {
        return delivery;
    }

    public int getCcId() {
        return ccId;
    }

    /**
     * ccId can be set after parsing.
     */
    public void setCcId(int ccId) {
        this.ccId = ccId;
    }
}
