/*
 * Holds a member level and the growth value it requires, sortable by that threshold.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class UserLevelDTO implements Serializable, Comparable<UserLevelDTO> {
    private static final long serialVersionUID = -5153901820751306003L;

    private String level;
    private int min; // 所需成长值
    private int convertJifenPerYuan; // user_level_conf 的 key

    public String getLevel() {
        return level;
    }

    public int getMin() {
        return min;
    }

    public int getConvertJifenPerYuan() {
        return convertJifenPerYuan;
    }

    public void setConvertJifenPerYuan(int convertJifenPerYuan) {
        this.convertJifenPerYuan = convertJifenPerYuan;
    }

    @Override
    public int compareTo(UserLevelDTO another) {
        // Ascending by min; for example 100 against 500 gives -400, so the lower level comes
        // first.
        return min - another.min;
    }
}
