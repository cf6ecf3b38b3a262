/*
 * Request for the node list. preferPackNames is a single plain string, such as the comma-joined
 * list that CommonAppCache.getPackageNames builds.
 */
package com.pellara.ss.api2.request;

import android.content.Context;

public class MachineListReq extends BaseReq {

    private String preferPackNames;

    public MachineListReq(Context c) {
        super(c);
    }

    public void setPreferPackNames(String preferPackNames) {
        this.preferPackNames = preferPackNames;
    }
}
