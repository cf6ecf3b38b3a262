/*
 * Checks whether the system exempts this app from battery optimizations, and opens the system
 * prompt that asks the user to grant that exemption.
 */
package app.common.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryUtils {
    public static boolean isIgnoringBatteryOptimizations(Context c) {
        // Before API 23 there is no battery-optimization exemption list, so the app counts as
        // already exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(c.getPackageName());
    }

    public static void requestIgnoreBatteryOptimizations(Context c) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + c.getPackageName()));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A device with no handler for this settings action throws ActivityNotFoundException, and
        // the request then does nothing.
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
