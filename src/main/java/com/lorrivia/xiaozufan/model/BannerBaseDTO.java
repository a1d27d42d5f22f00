/*
 * Serializable abstract base whose every subclass must implement getCcBasePicUrl to return a
 * string.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public abstract class BannerBaseDTO implements Serializable {
    private static final long serialVersionUID = 6831910005166964539L;

    abstract public String getCcBasePicUrl();
}
