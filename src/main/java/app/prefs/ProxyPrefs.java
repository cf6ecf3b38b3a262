/*
 * Thin string accessors for two proxy-related keys. Both getters return "" until the matching
 * setter has stored a value.
 */
package app.prefs;

import android.content.Context;

import app.util.PrefsHelper;

public class ProxyPrefs {
    public static String getInitProxyFlag(Context c) {
        return PrefsHelper.getString(c, "INIT_PROXY_FLAG", "");
    }

    public static String getInUseProxyList(Context c) {
        return PrefsHelper.getString(c, "IN_USE_PROXY_LIST", "");
    }

    public static void setInitProxyFlag(Context c, String value) {
        PrefsHelper.putString(c, "INIT_PROXY_FLAG", value);
    }

    public static void setInUseProxyList(Context c, String value) {
        PrefsHelper.putString(c, "IN_USE_PROXY_LIST", value);
    }
}
