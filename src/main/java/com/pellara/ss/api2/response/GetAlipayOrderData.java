/*
 * Reply to the pay-order call, carrying only a result URL string.
 */
package com.pellara.ss.api2.response;

public class GetAlipayOrderData {

    private String finalResultUrl;

    public String getFinalResultUrl() {
        return finalResultUrl;
    }
}
