/*
 * Request body that adds nothing to BaseReq's device id and package name.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class GoodsListReq extends BaseReq {

    public GoodsListReq(Context c) {
        super(c);
    }
}
