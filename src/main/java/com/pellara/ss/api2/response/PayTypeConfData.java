/*
 * Pay-type settings reply; the flag stays false when the key is omitted.
 */
package com.pellara.ss.api2.response;

public class PayTypeConfData {

    private boolean onlySupportGooglePay;

    public boolean isOnlySupportGooglePay() {
        return onlySupportGooglePay;
    }
}
