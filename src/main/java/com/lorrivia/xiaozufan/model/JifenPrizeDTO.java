/*
 * Holds a points-redeemable prize, including how many the user picked.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class JifenPrizeDTO implements Serializable {
    private static final long serialVersionUID = 7980482390541793743L;

    private int id; // score_to_goods 的 key
    private String content; // 礼品名称
    private double score; // 所需积分
    private int aCount; // 选择的数量

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public double getScore() {
        return score;
    }

    public int getaCount() {
        return aCount;
    }

    public void setaCount(int aCount) {
        this.aCount = aCount;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof JifenPrizeDTO && id == ((JifenPrizeDTO) o).id) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This matches equals: a HashSet keeps only the first of two prizes that share an id.
        return id;
    }
}
