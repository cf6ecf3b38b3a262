/*
 * User-info request with only BaseReq's device id and package name.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class UserInfoReq extends BaseReq {

    public UserInfoReq(Context c) {
        super(c);
    }
}
