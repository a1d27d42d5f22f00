/*
 * Holds a home-screen message and the id that identifies it.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class HomeMessageDTO implements Serializable {
    private static final long serialVersionUID = -2290790718849339281L;

    private long id;
    private String content;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
