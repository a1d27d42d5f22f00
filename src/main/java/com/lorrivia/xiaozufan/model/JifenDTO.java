/*
 * Holds one points change entry.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class JifenDTO implements Serializable {
    private static final long serialVersionUID = -7619194580708093949L;

    private int type;
    /**
     * The value is in seconds, like BalanceDTO.ctime.
     */
    private long ctime; // 秒
    private double sets; // 积分变动

    public int getType() {
        return type;
    }

    public long getCtime() {
        return ctime;
    }

    public double getSets() {
        return sets;
    }
}
