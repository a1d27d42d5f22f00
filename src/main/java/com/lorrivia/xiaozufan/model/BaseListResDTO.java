/*
 * Holds a reply whose payload is a list.
 */
package com.lorrivia.xiaozufan.model;

import java.util.List;

public class BaseListResDTO<T> extends BaseResDTO {
    /**
     * Gson leaves this null when the JSON has no response key.
     */
    private List<T> response;

    public List<T> getResponse() {
        return response;
    }
}
