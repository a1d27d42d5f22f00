/*
 * Orders promotions by their type string for display.
 */
package com.lorrivia.xiaozufan.common;

import com.lorrivia.xiaozufan.model.PromotionDTO;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 活动排序: 减钱, 送菜, 送饭票, 其他
 */
public class PromotionComparator implements Comparator<PromotionDTO> {
    private static final List<String> ORDER = Arrays.asList("save_money", "send_food", "send_coupon");

    @Override
    public int compare(PromotionDTO lhs, PromotionDTO rhs) {
        // Ranks run from 0 to 3, so the difference stays small; for example send_coupon against an
        // unknown type gives 2 - 3 = -1.
        return rank(lhs) - rank(rhs);
    }

    private static int rank(PromotionDTO promotion) {
        int index = ORDER.indexOf(promotion.getPromotionType());
        // Unknown or null types share rank 3 and so compare equal to each other.
        return index < 0 ? ORDER.size() : index;
    }
}
