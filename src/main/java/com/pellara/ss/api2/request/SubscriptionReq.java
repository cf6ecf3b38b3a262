/*
 * Request body carrying a list of raw JSON strings. There is no setter, so callers add to the live
 * list that getOriginalJsonList returns.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionReq extends BaseReq {

    private final List<String> originalJsonList = new ArrayList<>();

    public SubscriptionReq(Context c) {
        super(c);
    }

    public List<String> getOriginalJsonList() {
        return originalJsonList;
    }
}
