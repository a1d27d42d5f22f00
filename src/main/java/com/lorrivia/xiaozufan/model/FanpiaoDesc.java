/*
 * Holds a meal-ticket type name with its description.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class FanpiaoDesc implements Serializable {
    private static final long serialVersionUID = 4151233998376403838L;

    private String name; // 饭票类型
    private String desc; // 说明

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
