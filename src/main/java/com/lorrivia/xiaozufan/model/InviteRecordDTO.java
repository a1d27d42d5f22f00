/*
 * Serializable record of three Strings for one invitation, with plain accessors and no validation
 * or custom equality.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class InviteRecordDTO implements Serializable {

    /**
     * Fixed serialVersionUID for stable Java serialization.
     */
    private static final long serialVersionUID = 1604834248556499754L;

    /**
     * All three fields are null until set; the register time is kept as text and never parsed
     * here.
     */
    private String invite_phone;
    private String invite_register_time;
    private String my_praise;

    public String getInvite_phone() {
        return invite_phone;
    }

    public void setInvite_phone(String invite_phone) {
        this.invite_phone = invite_phone;
    }

    public String getInvite_register_time() {
        return invite_register_time;
    }

    public void setInvite_register_time(String invite_register_time) {
        this.invite_register_time = invite_register_time;
    }

    public String getMy_praise() {
        return my_praise;
    }

    public void setMy_praise(String my_praise) {
        this.my_praise = my_praise;
    }

}
