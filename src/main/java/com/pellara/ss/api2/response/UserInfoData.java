/*
 * Account reply filled by Gson. Any key missing from the JSON leaves its field at 0 or false
 * instead of causing an error.
 */
package com.pellara.ss.api2.response;

public class UserInfoData {

    private long memberId;
    private int memberType;
    private long dueTime;
    private boolean hasPaid;

    public long getMemberId() {
        return memberId;
    }

    public int getMemberType() {
        return memberType;
    }

    public long getDueTime() {
        return dueTime;
    }

    public boolean getHasPaid() {
        return hasPaid;
    }
}
