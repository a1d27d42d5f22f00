/*
 * Holds a prize list, a per-yuan conversion rate and point totals. getConvert2Prize is the only
 * computed value, summing score times count over the list, while the other totals are plain values
 * set by callers.
 */
package com.lorrivia.xiaozufan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据积分兑换列表，和积分充值比例，获取可兑换的积分
 */
public class JifenConvertDTO {
    /**
     * Created empty and has no setter, so callers add entries through getJifenPrizeList to this
     * same list.
     */
    private List<JifenPrizeDTO> jifenPrizeDTOs = new ArrayList<>();//兑换积分列表
    private int convertJifenPerYuan;//折换比例

    private double totalJifen;
    private double convert2Money;
    private double convert2Prize;//兑换奖品扣除的积分总额

    public double getTotalJifen() {
        return totalJifen;
    }

    public void setTotalJifen(double totalJifen) {
        this.totalJifen = totalJifen;
    }

    public double getConvert2Money() {
        return convert2Money;
    }

    public void setConvert2Money(double convert2Money) {
        this.convert2Money = convert2Money;
    }

    public double getConvert2Prize() {
        // Reset before summing, so each call reflects the current list. For example, entries
        // (score 50, count 2) and (30, 1) give 130, and an empty list gives 0.
        convert2Prize = 0;
        for (JifenPrizeDTO dto : jifenPrizeDTOs) {
            convert2Prize += dto.getScore() * dto.getaCount();
        }
        return convert2Prize;
    }

    public int getConvertJifenPerYuan() {
        return convertJifenPerYuan;
    }

    public void setConvertJifenPerYuan(int convertJifenPerYuan) {
        this.convertJifenPerYuan = convertJifenPerYuan;
    }

    public List<JifenPrizeDTO> getJifenPrizeList() {
        return jifenPrizeDTOs;
    }
}
