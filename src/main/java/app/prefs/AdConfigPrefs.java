/*
 * Reads and writes remote ad settings, kept as strings in preferences through PrefsHelper.
 * saveRemoteConfig copies seven keys from a server parameter map into storage. The getters later
 * parse the stored text and fall back to a built-in default while a key is empty. Because values
 * are stored as strings, each getter runs Integer.parseInt on every call.
 */
package app.prefs;

import android.content.Context;

import app.util.PrefsHelper;

import java.util.Map;

public class AdConfigPrefs {

    /**
     * Returns 5 until a non-empty value is stored. A stored "12" yields 12, while text that is not
     * a whole number makes parseInt throw NumberFormatException.
     */
    public static int getFirstRechargeInterval(Context c) {
        String intervalTimeStr = PrefsHelper.getString(c, "FIRST_RECHARGE_INTERVAL", "");

        // 预留, 如没有接到接口的值
        int interval = 5;
        if(!"".equalsIgnoreCase(intervalTimeStr)){
            interval = Integer.parseInt(intervalTimeStr);
        }
        return interval;
    }

    /**
     * Same fallback shape as getFirstRechargeInterval, also defaulting to 5.
     */
    public static int getFirstRechargeThreshold(Context c) {
        String timeStr = PrefsHelper.getString(c, "FIRST_RECHARGE_THRESHOLD", "");

        // 预留, 如没有接到接口的值
        int time = 5;
        if(!"".equalsIgnoreCase(timeStr)){
            time = Integer.parseInt(timeStr);
        }
        return time;
    }

    /**
     * True only when a value is stored and it is not "0". An empty value gives false, "0" gives
     * false, and "1" or any other text gives true.
     */
    public static boolean isGlobalAdSwitchOn(Context c) {
        String switchStr = PrefsHelper.getString(c, "GLOBAL_AD_SWITCH", "");

        // 有接口还是开, 没接口是关
        return !"".equalsIgnoreCase(switchStr) && !"0".equalsIgnoreCase(switchStr);
    }

    /**
     * Unlike the other numeric getters, this one defaults to 0 when nothing is stored.
     */
    public static int getKeepTimeMin(Context c) {
        String timeStr = PrefsHelper.getString(c, "KEEP_TIME_MIN", "");

        int time = 0;
        if(!"".equalsIgnoreCase(timeStr)){
            time = Integer.parseInt(timeStr);
        }
        return time;
    }

    /**
     * Defaults to 100 while no value has been stored.
     */
    public static int getPopRateWinThreshold(Context c) {
        String rate = PrefsHelper.getString(c, "POP_RATE_WIN_THRESHOLD", "");

        // 预留, 如没有接到接口的值
        int rateInt = 100;
        if(!"".equalsIgnoreCase(rate)){
            rateInt = Integer.parseInt(rate);
        }
        return rateInt;
    }

    /**
     * A key missing from the map gives null, and putString with null removes the stored key, so
     * the getters fall back to their defaults. A null map makes this throw. AD_TIMEOUT_MILISECOND
     * and RECONNECT_TIME_MIN are saved here but have no getter in this class.
     */
    public static void saveRemoteConfig(Context c, Map<String, String> params) {
        String keepTimeMin = params.get("KEEP_TIME_MIN");
        String globalAdSwitch = params.get("GLOBAL_AD_SWITCH");
        String adTimeoutMiliSecond = params.get("AD_TIMEOUT_MILISECOND");
        String popRateWinThreshold = params.get("POP_RATE_WIN_THRESHOLD");
        String reconnectTimeMin = params.get("RECONNECT_TIME_MIN");
        String firstRechargeThreshold = params.get("FIRST_RECHARGE_THRESHOLD");
        String firstRechargeInterval = params.get("FIRST_RECHARGE_INTERVAL");

        PrefsHelper.putString(c, "KEEP_TIME_MIN", keepTimeMin);
        PrefsHelper.putString(c, "GLOBAL_AD_SWITCH", globalAdSwitch);
        PrefsHelper.putString(c, "AD_TIMEOUT_MILISECOND", adTimeoutMiliSecond);
        PrefsHelper.putString(c, "POP_RATE_WIN_THRESHOLD", popRateWinThreshold);
        PrefsHelper.putString(c, "RECONNECT_TIME_MIN", reconnectTimeMin);
        PrefsHelper.putString(c, "FIRST_RECHARGE_THRESHOLD", firstRechargeThreshold);
        PrefsHelper.putString(c, "FIRST_RECHARGE_INTERVAL", firstRechargeInterval);
    }
}
