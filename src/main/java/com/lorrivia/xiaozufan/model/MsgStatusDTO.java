/*
 * Holds a status text that can be replaced after parsing.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class MsgStatusDTO implements Serializable {
    private static final long serialVersionUID = -8449024012778792430L;

    private String content; // 状态说明

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
