/*
 * Holds a dining-area id and name pair, which can be built in code through its setters as well as
 * parsed.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class SampleGroupInfoDTO implements Serializable {
    private static final long serialVersionUID = 308157015086623360L;

    private long groupId;
    private String groupName;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
