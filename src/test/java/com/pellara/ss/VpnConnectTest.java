/*
 * Robolectric tests of the connect switch. They cover asking for VPN permission, starting
 * LocalVpnService with the proxy URL from the node list, stopping it, ending after the configured
 * keep time, and connecting from the uninitialized state after a failed login. setUp clears the
 * static running flag and the first-open flag, and turns ads off so a click goes straight to
 * connecting. runService builds the service from the intent the app started, then waits until the
 * screen shows connected.
 */
package com.pellara.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.prefs.MemberPrefs;
import app.prefs.StatsPrefs;
import backend.BackendServer;

import com.pellara.ss.shadowsocks.core.LocalVpnService;
import com.pellara.ss.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        // IsRunning is static and would otherwise carry a running state over from an earlier test.
        LocalVpnService.IsRunning.set(false);
        TestSupport.resetFirstOpen();
        backend.server.setConf("GLOBAL_AD_SWITCH", "0");
    }

    private boolean shows(Activity a, int text) {
        return app.getString(text).equals(((TextView) a.findViewById(R.id.id_status)).getText().toString());
    }

    private LocalVpnService runService(Activity a) {
        Intent[] in = new Intent[1];
        // The array lets the lambda keep the intent it pulled, since getNextStartedService takes
        // it off the queue.
        TestSupport.waitFor(() -> (in[0] = shadowOf(app).getNextStartedService()) != null);
        // Robolectric does not run started services itself, so the test builds this one and
        // delivers startCommand with flags 0 and startId 1.
        LocalVpnService service = Robolectric.buildService(LocalVpnService.class, in[0]).create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> shows(a, R.string.vpn_status_connected));
        assertTrue(LocalVpnService.IsRunning.get());
        return service;
    }

    @Test
    public void switchConnectsDisconnectsAndKeepTimeEnds() {
        backend.server.setConf("KEEP_TIME_MIN", "1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for ads off, login done and standby, so the click starts a connection rather than
        // an ad or a login.
        TestSupport.waitFor(() -> !(boolean) TestSupport.field(a, "isShowAd") && MemberPrefs.getMemberId(app) != 0
                && shows(a, R.string.vpn_status_standby));
        View switchView = a.findViewById(R.id.switch_view);
        switchView.performClick();
        assertTrue(shows(a, R.string.vpn_status_connecting));
        // The shadow's prepare result is not null here, so the first connect asks for permission
        // with request code 1985.
        ShadowActivity.IntentForResult permission = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1985, permission.requestCode);
        // Granting permission must set the service's static ProxyUrl before the service is
        // started.
        shadowOf(a).receiveResult(permission.intent, Activity.RESULT_OK, null);
        assertEquals("ss://rc4-md5:pw" + MemberPrefs.getMemberId(app) + "@127.0.0.1:8388", LocalVpnService.ProxyUrl);
        LocalVpnService first = runService(a);

        switchView.performClick();
        assertFalse(LocalVpnService.IsRunning.get());
        assertTrue(shows(a, R.string.vpn_status_standby));
        // A second of looper time lets the service's stop run; the first service must have stopped
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(first).isStoppedBySelf());

        // A null prepare result means permission is already held, so this click starts the service
        // without asking.
        ShadowVpnService.setPrepareResult(null);
        switchView.performClick();
        runService(a);
        // KEEP_TIME_MIN is 1, so a minute of looper time must end the connection and return to
        // standby.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shows(a, R.string.vpn_status_standby));
    }

    @Test
    public void uninitializedConnectsThroughLogin() {
        // Counting one open beforehand puts this start past the first open, so the failed login
        // shows uninitialized instead of standby.
        StatsPrefs.incrementUserOpenTime(app);
        backend.server.failPath("login/v1/silent-login");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> shows(a, R.string.vpn_status_uninitialized));
        // A second server takes over the base URL, so the login the click starts succeeds while
        // the rule's server still fails it.
        BackendServer second = BackendServer.start();
        System.setProperty("api.base.url", second.baseUrl());
        ShadowVpnService.setPrepareResult(null);
        a.findViewById(R.id.switch_view).performClick();
        // From uninitialized, a click first shows initializing, then logs in and connects.
        assertTrue(shows(a, R.string.vpn_status_initializing));
        runService(a);
        // The rule stops only its own server, so this one is stopped here.
        second.stop();
    }
}
