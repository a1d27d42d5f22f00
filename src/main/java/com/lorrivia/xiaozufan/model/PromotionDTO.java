/*
 * Holds one shop promotion. promotionType decides where PromotionComparator puts it.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class PromotionDTO implements Serializable {
    private static final long serialVersionUID = -3869720400040041295L;

    private String promotionType; // save_money / send_food / send_coupon
    private String promotionContent;
    private String limitPayType; // online: 仅在线支付
    /**
     * This is the discount for each portion, so multiply it by the portion count to get the total.
     */
    private double promotionOff; // 每份优惠
    private int count;

    public String getPromotionType() {
        return promotionType;
    }

    public String getPromotionContent() {
        return promotionContent;
    }

    public String getLimitPayType() {
        return limitPayType;
    }

    public double getPromotionOff() {
        return promotionOff;
    }

    public int getCount() {
        return count;
    }
}
