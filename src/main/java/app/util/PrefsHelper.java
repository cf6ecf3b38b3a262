/*
 * Wraps the private SharedPreferences file "data" used by the prefs classes. Writes use apply(),
 * so they update memory at once and reach disk in the background. getInt and getLong also accept
 * values that were stored as strings, so a key whose stored type changed can still be read.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        return c.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    /**
     * Calling getString on a key that holds an int throws ClassCastException, and the catch then
     * reads it with getInt. If the key holds a string, the finally block parses it, so "7" gives
     * 7. An empty or missing string keeps defaultValue. Non-numeric text makes parseInt throw.
     */
    public static int getInt(Context c, String key, int defaultValue) {
        SharedPreferences sp = c.getSharedPreferences("data", Context.MODE_PRIVATE);
        String result = "";
        int intResult = defaultValue;
        // 兼容类型改变
        try {
            // 先尝试取String, 若失败则取Int
            result = sp.getString(key, "");
        } catch (Exception e) {
            // 失败则取int
            intResult = sp.getInt(key, defaultValue);
        } finally {
            if (!"".equals(result)) {
                // 说明是String
                intResult = Integer.parseInt(result);
            }
        }
        return intResult;
    }

    /**
     * Mirrors getInt for longs. MemberPrefs reads DUE_TIME and MEMBER_ID through this path, so
     * either storage type works for them.
     */
    public static long getLong(Context c, String key, long defaultValue) {
        SharedPreferences sp = c.getSharedPreferences("data", Context.MODE_PRIVATE);
        String result = "";
        long longResult = defaultValue;
        // 兼容类型改变
        try {
            // 先尝试取String, 若失败则取Long
            result = sp.getString(key, "");
        } catch (Exception e) {
            // 失败则取long
            longResult = sp.getLong(key, defaultValue);
        } finally {
            if (!"".equals(result)) {
                // 说明是String
                longResult = Long.parseLong(result);
            }
        }
        return longResult;
    }

    public static String getString(Context c, String key, String defaultValue) {
        return c.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /**
     * apply() returns before the disk write finishes, but a read right afterwards already sees the
     * new value from memory.
     */
    public static void putBoolean(Context c, String key, boolean value) {
        c.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putBoolean(key, value)
                .apply();
    }

    public static void putInt(Context c, String key, int value) {
        c.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putInt(key, value)
                .apply();
    }

    public static void putLong(Context c, String key, long value) {
        c.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Passing null as the value removes the key, so later reads return their default.
     */
    public static void putString(Context c, String key, String value) {
        c.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString(key, value)
                .apply();
    }
}
