/*
 * Receives a call's response body, or its failure code and cause.
 */
package com.pellara.ss.api2;

public interface Callback {

    void onSuccess(String data);

    void onFailure(int code, Exception e);
}
