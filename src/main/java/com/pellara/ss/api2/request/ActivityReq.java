/*
 * Request body carrying only the device id and package name from BaseReq.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class ActivityReq extends BaseReq {

    public ActivityReq(Context c) {
        super(c);
    }
}
