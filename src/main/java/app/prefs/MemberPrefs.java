/*
 * Stores the member's id, type, due time and first-recharge flag under separate keys.
 * saveMembership writes all four at once, while the setters each change one.
 */
package app.prefs;

import android.content.Context;

import app.util.PrefsHelper;

public class MemberPrefs {
    public static boolean isFirstRecharged(Context c) {
        return PrefsHelper.getBoolean(c, "FIRST_RECHARGED_STATUS", false);
    }

    /**
     * With no stored due time, the default is the current clock time, so an unset value reads as
     * due right now rather than at the epoch.
     */
    public static long getDueTime(Context c) {
        return PrefsHelper.getLong(c, "DUE_TIME", System.currentTimeMillis());
    }

    /**
     * Returns 0 when no member id has been saved.
     */
    public static long getMemberId(Context c) {
        return PrefsHelper.getLong(c, "MEMBER_ID", 0L);
    }

    public static int getMemberType(Context c) {
        return PrefsHelper.getInt(c, "MEMBER_TYPE", 0);
    }

    public static void setDueTime(Context c, long dueTime) {
        PrefsHelper.putLong(c, "DUE_TIME", dueTime);
    }

    public static void setFirstRecharged(Context c, boolean recharged) {
        PrefsHelper.putBoolean(c, "FIRST_RECHARGED_STATUS", recharged);
    }

    public static void setMemberType(Context c, int memberType) {
        PrefsHelper.putInt(c, "MEMBER_TYPE", memberType);
    }

    /**
     * Four separate apply() calls, so each value is queued as its own edit rather than as one
     * combined commit.
     */
    public static void saveMembership(Context c, long memberId,
                                      int memberType, long dueTime, boolean firstRechargeStatus) {
        PrefsHelper.putLong(c, "MEMBER_ID", memberId);
        PrefsHelper.putInt(c, "MEMBER_TYPE", memberType);
        PrefsHelper.putLong(c, "DUE_TIME", dueTime);
        PrefsHelper.putBoolean(c, "FIRST_RECHARGED_STATUS", firstRechargeStatus);
    }
}
