/*
 * Holds one growth-value change entry.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class UserValueDTO implements Serializable {
    private static final long serialVersionUID = -4534899033451385787L;

    /**
     * Unlike BalanceDTO, the time is kept as text rather than seconds.
     */
    private String ctime;
    private String desc; // 来源
    private double change_value;

    public String getCtime() {
        return ctime;
    }

    public String getDesc() {
        return desc;
    }

    public double getChange_value() {
        return change_value;
    }
}
