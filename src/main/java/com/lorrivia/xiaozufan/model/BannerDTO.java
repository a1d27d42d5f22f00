/*
 * Holds a banner image and its click target.
 */
package com.lorrivia.xiaozufan.model;

public class BannerDTO extends BannerBaseDTO {
    private static final long serialVersionUID = 5180353248628367321L;

    private String pic; // 图片地址
    private String url; // 点击链接

    public String getUrl() {
        return url;
    }

    @Override
    public String getCcBasePicUrl() {
        return pic;
    }
}
