/*
 * Holds a dining-area entry used in area lists.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

public class GroupTempDTO implements Serializable {
    private static final long serialVersionUID = 5801654898405138852L;

    private long id;
    private String name;
    private String address;
    private String sub;
    /**
     * Kept as a string exactly as received, so it is not converted for numeric comparison.
     */
    private String distance;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getSub() {
        return sub;
    }

    public String getDistance() {
        return distance;
    }
}
