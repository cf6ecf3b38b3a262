/*
 * Request for the pay-type settings. It adds an openTimes count, which is 0 unless its setter is
 * called.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class PayTypeConfReq extends BaseReq {

    private int openTimes;

    public PayTypeConfReq(Context c) {
        super(c);
    }

    public void setOpenTimes(int openTimes) {
        this.openTimes = openTimes;
    }
}
