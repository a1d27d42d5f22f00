/*
 * Holds one food review with its scores, liked dishes and merchant replies. Gson fills the fields
 * by name, so the JSON keys must match the underscored names exactly.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FoodCommentDTO implements Serializable {
    private static final long serialVersionUID = 8324793762127034780L;

    private String ctime;
    private String shopName;
    private float food_feedback; // 饭菜评分
    private float service_feedback; // 服务评分
    private String feedback_content;
    /**
     * Keys and values are both strings as sent.
     */
    private Map<String, String> food_names; // 点赞的菜
    /**
     * Replies reuse this same class, so a reply may nest its own replyList.
     */
    private List<FoodCommentDTO> replyList; // 商家回复

    public String getCtime() {
        return ctime;
    }

    public String getShopName() {
        return shopName;
    }

    public float getFood_feedback() {
        return food_feedback;
    }

    public float getService_feedback() {
        return service_feedback;
    }

    public String getFeedback_content() {
        return feedback_content;
    }

    public Map<String, String> getFood_names() {
        return food_names;
    }

    public List<FoodCommentDTO> getReplyList() {
        return replyList;
    }
}
