/*
 * Generic reply envelope; parse it with a full parameterized Type so that data becomes T.
 */
package com.pellara.ss.api2.response;

public class BaseResp<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
