/*
 * Order-upload reply holding recordSuccess, which is false when the key is absent.
 */
package com.pellara.ss.api2.response;

public class SubscriptionData {

    private boolean recordSuccess;

    public boolean isRecordSuccess() {
        return recordSuccess;
    }
}
