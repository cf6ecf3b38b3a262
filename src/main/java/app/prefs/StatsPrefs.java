/*
 * Keeps usage counters, timestamps and date flags for ad and pop-up statistics. Plain counters are
 * read-then-write increments on int keys. The daily ad count is a "date:count" string that
 * restarts when its date differs from today's yyyy-MM-dd. Once-a-day flags store today's date and
 * compare against it later.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import app.util.DateUtils;
import app.util.PrefsHelper;

import java.util.Date;

// 广告统计
public class StatsPrefs {

    /**
     * A missing key counts as 0, so the first call stores 1.
     */
    public static void incrementUserOpenTime(Context c) {
        int v = PrefsHelper.getInt(c, "STS_USER_OPEN_TIME", 0);
        PrefsHelper.putInt(c, "STS_USER_OPEN_TIME", v + 1);
    }

    public static void incrementPopActivityTimes(Context c) {
        int v = PrefsHelper.getInt(c, "STS_POP_ACTIVITY_TIMES", 0);
        PrefsHelper.putInt(c, "STS_POP_ACTIVITY_TIMES", v + 1);
    }

    public static void incrementPopFirstRechargeTimes(Context c) {
        int v = PrefsHelper.getInt(c, "STS_POP_FIRST_RECHARGE_TIMES", 0);
        PrefsHelper.putInt(c, "STS_POP_FIRST_RECHARGE_TIMES", v + 1);
    }

    public static void incrementDenyRateTime(Context c) {
        int v = PrefsHelper.getInt(c, "STS_DENY_RATE_TIME", 0);
        PrefsHelper.putInt(c, "STS_DENY_RATE_TIME", v + 1);
    }

    /**
     * Whole minutes since recordLastAdTime, by integer division, so 150000 ms elapsed gives 2.
     * With no stored time the base is 0, and the result is minutes since the epoch.
     */
    public static long getMinutesSinceLastAd(Context c) {
        long lastAdTime = PrefsHelper.getLong(c, "STS_LAST_AD_TIME", 0);
        return (System.currentTimeMillis() - lastAdTime) / (1000 * 60);
    }

    /**
     * A stored value dated today returns its count, for example 3 from "<today>:3". A value from
     * an earlier day returns 0 but is left in storage. Only incrementAdOpenTime rewrites it.
     */
    public static int getAdOpenTimeToday(Context c){
        String dateCtAdTimeStr = PrefsHelper.getString(c, "STS_AD_OPEN_TIME", "");
        String nowDateStr = DateUtils.formatDefaultDate(new Date());

        int adTimeToday = 0;
        if(!TextUtils.isEmpty(dateCtAdTimeStr) && nowDateStr.equalsIgnoreCase(dateCtAdTimeStr.split(":")[0])) {
            // 存的有数据, 而且是即时的数据
            adTimeToday = Integer.parseInt(dateCtAdTimeStr.split(":")[1]);
        }
        return adTimeToday;
    }

    public static int getUserOpenTime(Context c){
        return PrefsHelper.getInt(c, "STS_USER_OPEN_TIME", 0);
    }

    /**
     * Returns 0 until setOpenTimesWhenPopFirstRecharge stores a value.
     */
    public static int getOpenTimesWhenPopFirstRecharge(Context c){
        return PrefsHelper.getInt(c, "STS_OPEN_TIMES_WHEN_POP_FIRST_RECHARGE", 0);
    }

    public static int getPopFirstRechargeTimes(Context c){
        return PrefsHelper.getInt(c, "STS_POP_FIRST_RECHARGE_TIMES", 0);
    }

    public static int getDenyRateTime(Context c){
        return PrefsHelper.getInt(c, "STS_DENY_RATE_TIME", 0);
    }

    /**
     * Stays false until markBatteryOptimized has run.
     */
    public static boolean isBatteryOptimize(Context c){
        return PrefsHelper.getBoolean(c, "STS_BATTERY_OPTIMIZE", false);
    }

    /**
     * True only when the date saved by markPopOverdueToday equals today's formatted date. It
     * becomes false on its own on the next calendar day.
     */
    public static boolean isPopOverdueToday(Context c) {
        return PrefsHelper.getString(c, "STS_POP_OVERDUE_DATE", "")
                .equals(DateUtils.formatDefaultDate(new Date()));
    }

    public static void markBatteryOptimized(Context c){
        PrefsHelper.putBoolean(c, "STS_BATTERY_OPTIMIZE", true);
    }

    /**
     * hasRateFlag accepts any non-empty value, so "1" simply marks the flag as set.
     */
    public static void markHasRated(Context c){
        PrefsHelper.putString(c, "STS_HAVA_RATE_FLAG", "1");
    }

    /**
     * Today's count restarts at 1 when the stored date is not today, so "<yesterday>:4" becomes
     * "<today>:1". STS_TOTAL_AD_OPEN_TIME keeps growing across days.
     */
    public static void incrementAdOpenTime(Context c) {
        // write to daily times
        String dateCtAdTimeStr = PrefsHelper.getString(c, "STS_AD_OPEN_TIME", "");
        String nowDateStr = DateUtils.formatDefaultDate(new Date());

        int adTimeToday = 0;
        if(!TextUtils.isEmpty(dateCtAdTimeStr) && nowDateStr.equalsIgnoreCase(dateCtAdTimeStr.split(":")[0])) {
            // 存的有数据, 而且是即时的数据
            adTimeToday = Integer.parseInt(dateCtAdTimeStr.split(":")[1]);
        }
        adTimeToday = adTimeToday + 1;
        PrefsHelper.putString(c, "STS_AD_OPEN_TIME", nowDateStr + ":" + adTimeToday);

        // write in to total times
        int totalAdTime = PrefsHelper.getInt(c, "STS_TOTAL_AD_OPEN_TIME", 0);
        PrefsHelper.putInt(c, "STS_TOTAL_AD_OPEN_TIME", totalAdTime + 1);
    }

    /**
     * Stores epoch milliseconds, which getMinutesSinceLastAd subtracts from the current time.
     */
    public static void recordLastAdTime(Context c){
        long nowLong = System.currentTimeMillis();
        PrefsHelper.putLong(c, "STS_LAST_AD_TIME", nowLong);
    }

    public static void setOpenTimesWhenPopFirstRecharge(Context c, int allTimes){
        PrefsHelper.putInt(c, "STS_OPEN_TIMES_WHEN_POP_FIRST_RECHARGE", allTimes);
    }

    public static void markPopOverdueToday(Context c) {
        PrefsHelper.putString(c, "STS_POP_OVERDUE_DATE"
                , DateUtils.formatDefaultDate(new Date()));
    }

    /**
     * Pairs with markHasRated and returns false until it has been called.
     */
    public static boolean hasRateFlag(Context c) {
        return !"".equals(PrefsHelper.getString(c, "STS_HAVA_RATE_FLAG", ""));
    }
}
