/*
 * Checks the app-settings flow from MainActivity. Two launcher activities are registered, and the
 * settings screen is opened for a result. Rows are toggled and the chosen package list is saved to
 * ProxyPrefs, then the main screen's common-apps row updates once the result returns. Finally it
 * checks that opening settings is refused with a toast while the VPN reports started.
 */
package com.pellara.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.ProxyPrefs;

import com.pellara.ss.ui.activity.AppManageActivity;
import com.pellara.ss.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppManageTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appSettingsChooseVpnAppsAndAreRefusedWhileConnected() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each package gets a main activity with a MAIN/LAUNCHER intent filter, which is what a
        // query for launcher apps matches.
        for (String pkg : new String[]{"test.one", "test.two"}) {
            ComponentName c = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, launcher);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.id_status);
        TestSupport.waitFor(() -> status.getText().toString().equals(app.getString(R.string.vpn_status_standby)));

        main.findViewById(R.id.id_app_settings).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 102, and the test builds
        // AppManageActivity from that same intent.
        assertEquals(102, open.requestCode);
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class, open.intent).setup().get();
        ListView list = manage.findViewById(R.id.app_manage_list);
        // Row 0 is clicked once and stays checked. Row 1 is clicked twice and ends unchecked, so
        // only test.one is saved, as a JSON array.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestSupport.waitFor(() -> checked(list, 0) && !checked(list, 1));
        assertEquals("[\"test.one\"]", ProxyPrefs.getInUseProxyList(app));
        manage.findViewById(R.id.app_manage_back).performClick();
        assertTrue(manage.isFinishing());
        // The result code of the settings screen is fed back to MainActivity by hand, because the
        // two activities are built separately.
        shadowOf(main).receiveResult(open.intent, shadowOf(manage).getResultCode(), null);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.common_app_list)).getAdapter().getItemCount());

        // Reports the VPN as started through the status callback. After this, app settings must be
        // refused with the disconnect_tips_1 toast.
        main.onStatusChanged("VPN_START_COMPLATE", true);
        main.findViewById(R.id.id_app_settings).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.disconnect_tips_1)));
    }

    private static boolean checked(ListView list, int i) {
        return ((CheckBox) list.getChildAt(i).findViewById(R.id.app_manage_check)).isChecked();
    }
}
