/*
 * Gson serializes these private final fields by reflection, so every subclass's JSON carries
 * deviceId and packageName beside its own fields.
 */
package com.pellara.ss.api2.request;

import android.content.Context;
import android.provider.Settings;

/**
 * What every request sends: the device id (the silent login's key) and the package name.
 */
public class BaseReq {

    private final String deviceId;
    private final String packageName;

    public BaseReq(Context c) {
        deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        packageName = c.getPackageName();
    }
}
