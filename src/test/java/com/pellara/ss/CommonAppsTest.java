/*
 * Checks the common-apps row on the main screen. Two installed apps with launcher activities are
 * added to CommonAppCache and shown by label. A tap launches the app and moves it to the front. An
 * app removed from the package manager is reported with a toast when its row is tapped.
 */
package com.pellara.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellara.ss.cache.CommonAppCache;
import com.pellara.ss.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonAppsTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Test
    public void rowLaunchesTappedAppMovesItFirstAndReportsGoneApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String name : new String[]{"one", "two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "test." + name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // nonLocalizedLabel is what getApplicationLabel returns, so the rows show "one" and
            // "two" rather than package names.
            info.applicationInfo.nonLocalizedLabel = name;
            pm.installPackage(info);
            ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
            CommonAppCache.addApp(app, info.packageName);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView row = activity.findViewById(R.id.common_app_list);
        // Rows appear only after layout, so the test polls until both exist with "one" first,
        // matching the order in which the apps were added.
        TestSupport.waitFor(() -> row.getChildCount() == 2 && "one".equals(label(row, 0)));
        assertEquals("two", label(row, 1));

        // Clears activities started during setup, so the next started activity is the one launched
        // by the tap.
        shadowOf(activity).clearNextStartedActivities();
        row.getChildAt(1).performClick();
        assertEquals("test.two", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Launching test.two moves it to index 0, which puts test.one at index 1 for the next tap.
        TestSupport.waitFor(() -> "two".equals(label(row, 0)));

        // test.one is removed only after its row was bound, so the row still shows its label, and
        // the tap must report app_not_exist.
        pm.removePackage("test.one");
        row.getChildAt(1).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.app_not_exist)));
    }

    private static String label(RecyclerView row, int index) {
        return ((TextView) row.getChildAt(index).findViewById(R.id.common_app_label)).getText().toString();
    }
}
