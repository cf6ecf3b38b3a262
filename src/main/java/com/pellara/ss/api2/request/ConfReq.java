/*
 * Request body with no fields beyond the device id and package name from BaseReq.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class ConfReq extends BaseReq {

    public ConfReq(Context c) {
        super(c);
    }
}
