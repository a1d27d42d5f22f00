/*
 * Holds an invite code and its description text.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class InviteInfoDTO implements Serializable {
    private static final long serialVersionUID = -638125612993327350L;

    private String invite_code;
    private String desc;

    public String getInvite_code() {
        return invite_code;
    }

    public String getDesc() {
        return desc;
    }
}
