/*
 * Holds a reply whose payload is a single object of type T.
 */
package com.lorrivia.xiaozufan.model;

public class BaseNormalResDTO<T> extends BaseResDTO {
    private T response;

    public T getResponse() {
        return response;
    }
}
