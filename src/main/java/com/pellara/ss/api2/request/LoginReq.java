/*
 * Silent-login request: only BaseReq's device id and package name are sent.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class LoginReq extends BaseReq {

    public LoginReq(Context c) {
        super(c);
    }
}
