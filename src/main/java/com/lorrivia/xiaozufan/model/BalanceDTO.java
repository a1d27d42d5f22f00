/*
 * Holds one balance change entry parsed from JSON.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class BalanceDTO implements Serializable {
    private static final long serialVersionUID = -3818378328594025740L;

    private String content; // 说明
    /**
     * The value is in seconds, so multiply it by 1000 before building a Date from it.
     */
    private long ctime; // 秒
    private double bao; // 余额变动

    public String getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }

    public double getBao() {
        return bao;
    }
}
