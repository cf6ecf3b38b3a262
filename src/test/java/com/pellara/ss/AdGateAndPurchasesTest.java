/*
 * Drives MainActivity under Robolectric to check two things. First, choosing the rewarded ad from
 * the connect dialog, even after a rotation, starts the VPN service and records the ad. Second,
 * owned subscriptions reach the backend once billing connects. Helpers poll for the standby status
 * text before any interaction.
 */
package com.pellara.ss;

import static com.pellara.ss.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.prefs.MemberPrefs;
import app.prefs.StatsPrefs;

import com.android.billingclient.api.BillingClient;
import com.pellara.ss.shadowsocks.core.LocalVpnService;
import com.pellara.ss.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class AdGateAndPurchasesTest {
    /**
     * Product id that the purchase test marks as owned and then expects to find inside the
     * uploaded order.
     */
    private static final String YEAR = "flashback_year_beta_subscribe_ad_free";
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void setUp() {
        // Each test starts with the VPN marked as not running and VpnService.prepare returning
        // null, meaning no permission prompt is needed, so a connect goes straight to starting the
        // service.
        LocalVpnService.IsRunning.set(false);
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() {
        // Owned-product state set with setOwned is reset so it cannot carry into the next test.
        BillingClient.reset();
    }

    private static String status(MainActivity a) {
        return ((TextView) a.findViewById(R.id.id_status)).getText().toString();
    }

    private static MainActivity openStandby() {
        return standby(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private static MainActivity standby(ActivityController<MainActivity> c) {
        // The status text is set some time after setup, so the tests poll for standby instead of
        // asserting right after building the activity.
        waitFor(() -> status(c.get()).equals(c.get().getString(R.string.vpn_status_standby)));
        return c.get();
    }

    @Test
    public void watchingTheRewardedAdAfterARotationConnectsAndRecordsTheAd() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        standby(c).findViewById(R.id.switch_view).performClick();
        // Rotating recreates the activity and its ChooseFragment; the click below reaches the new
        // host through ChooseFragment.onAttach.
        MainActivity a = TestSupport.rotate(c);
        DialogFragment choose = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ChooseFragment");
        choose.requireView().findViewById(R.id.choose_watch_ad).performClick();
        // One ad opened today and zero minutes since the last ad show that the watch was recorded
        // before the connect began.
        waitFor(() -> StatsPrefs.getAdOpenTimeToday(a) == 1);
        assertEquals(a.getString(R.string.vpn_status_connecting), status(a));
        assertEquals(0, StatsPrefs.getMinutesSinceLastAd(a));
        Intent service = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(LocalVpnService.class.getName(), service.getComponent().getClassName());
        assertTrue(LocalVpnService.ProxyUrl.startsWith("ss://rc4-md5:"));
    }

    @Test
    public void ownedSubscriptionsAreUploadedWhenBillingConnects() {
        MainActivity a = openStandby();
        // Waits until the first open has stored a member id before making the later opens.
        waitFor(() -> MemberPrefs.getMemberId(a) != 0);
        openStandby();
        BillingClient.setOwned(YEAR);
        openStandby();
        waitFor(() -> !backend.server.orders().isEmpty());
        // Exactly one order means the opens made before anything was owned uploaded nothing, and
        // the owned product was sent once.
        assertEquals(1, backend.server.orders().size());
        assertTrue(backend.server.orders().get(0).contains(YEAR));
    }
}
