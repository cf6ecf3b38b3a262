/*
 * Robolectric tests of how the main screen starts against the local backend: silent login and the
 * stored member, prefs defaults, remote config and the ad switch, the node list, and the fallbacks
 * when login or other calls fail. Each test opens MainActivity through open(). It then polls with
 * waitFor, which runs the main looper where HTTP answers land, until the prefs or views reach the
 * expected state. The Backend rule gives every test a fresh server. setUp clears the static
 * first-open flag, so each test begins as a first open.
 */
package com.pellara.ss;

import static com.pellara.ss.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.common.base.util.NodeDecoder;
import app.prefs.AdConfigPrefs;
import app.prefs.MemberPrefs;
import app.prefs.StatsPrefs;
import app.prefs.TokenPrefs;
import app.util.JsonUtils;
import app.util.PrefsHelper;

import com.pellara.ss.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetFirstOpen();
    }

    private static MainActivity open() {
        // setup() takes the activity through create, start and resume, but answers to its requests
        // only arrive as the main looper is run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForStatus(MainActivity a, int status) {
        // Compares with the string resource rather than a literal, so the check follows the app's
        // current wording.
        waitFor(() -> text(a, R.id.id_status).equals(a.getString(status)));
    }

    @Test
    public void firstOpenLogsInSilentlyAndAStoredMemberSkipsTheLogin() {
        MainActivity a = open();
        // The member id reads 0 until the silent login's answer is saved, so polling for a
        // non-zero id waits out the login.
        waitFor(() -> MemberPrefs.getMemberId(a) != 0);
        long id = MemberPrefs.getMemberId(a);
        waitFor(() -> text(a, R.id.member_id).equals(String.valueOf(id)));
        assertEquals(a.getString(R.string.mt_2), text(a, R.id.member_type));
        String token = TokenPrefs.getTokenKey(a);
        assertFalse(token.isEmpty());
        // The open counter goes up on each MainActivity start: 1 here, then 2 after the second
        // open below.
        assertEquals(1, StatsPrefs.getUserOpenTime(a));

        // The second open reads the saved prefs, so the stored id shows at once with no wait. The
        // token is unchanged, which shows no new login replaced it.
        MainActivity b = open();
        assertEquals(String.valueOf(id), text(b, R.id.member_id));
        waitForStatus(b, R.string.vpn_status_standby);
        assertEquals(token, TokenPrefs.getTokenKey(b));
        assertEquals(id, MemberPrefs.getMemberId(b));
        assertEquals(2, StatsPrefs.getUserOpenTime(b));
    }

    @Test
    public void unstoredPrefsGiveTheCallersDefault() {
        long before = System.currentTimeMillis();
        // No due time is saved, so it reads as the current time or later. For a key never written,
        // getInt returns the caller's default, 7.
        assertTrue(MemberPrefs.getDueTime(RuntimeEnvironment.getApplication()) >= before);
        assertEquals(7, PrefsHelper.getInt(RuntimeEnvironment.getApplication(), "never", 7));
    }

    @Test
    public void remoteConfigIsSavedAndTheAdSwitchFollowsIt() {
        // Config is set on the server before the screen opens, so the first config fetch picks it
        // up: ads off and a keep time of 45 minutes.
        backend.server.setConf("GLOBAL_AD_SWITCH", "0");
        backend.server.setConf("KEEP_TIME_MIN", "45");
        MainActivity a = open();
        waitFor(() -> !(boolean) TestSupport.field(a, "isShowAd"));
        assertEquals(45, AdConfigPrefs.getKeepTimeMin(a));
        assertFalse(AdConfigPrefs.isGlobalAdSwitchOn(a));
        waitForStatus(a, R.string.vpn_status_standby);

        // With ads off, a click goes straight to connecting and adds no ChooseFragment.
        a.findViewById(R.id.switch_view).performClick();
        assertEquals(a.getString(R.string.vpn_status_connecting), text(a, R.id.id_status));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ChooseFragment"));
    }

    @Test
    public void nodeListGivesTheProxyUrlStoresBackupsAndShowsStandby() throws Exception {
        MainActivity a = open();
        waitForStatus(a, R.string.vpn_status_standby);
        waitFor(() -> MemberPrefs.getMemberId(a) != 0);
        long id = MemberPrefs.getMemberId(a);
        // The URL carries the member id after "pw", so it can only match once login has finished
        // and this member's node was used.
        assertEquals("ss://rc4-md5:pw" + id + "@127.0.0.1:8388", TestSupport.field(a, "proxyUrl"));

        waitFor(() -> !PrefsHelper.getString(a, "MACHINE_LIST", "[]").equals("[]"));
        List<String> stored = JsonUtils.fromJson(PrefsHelper.getString(a, "MACHINE_LIST", "[]"), String.class);
        assertEquals(3, stored.size());
        for (String code : stored) {
            assertTrue(NodeDecoder.decode(code).startsWith("127.0.0.1|83"));
        }
    }

    @Test
    public void failedLoginFallsBackToGuestStandbyThenUninitializedOnALaterOpen() {
        // With the silent login failing, the first open still reaches standby and shows 13286 as
        // the id, while the saved member id stays 0.
        backend.server.failPath("login/v1/silent-login");
        MainActivity a = open();
        waitForStatus(a, R.string.vpn_status_standby);
        assertEquals("13286", text(a, R.id.member_id));
        assertEquals(0, MemberPrefs.getMemberId(a));

        // The second open in the same process, again without a login, shows uninitialized instead
        // of standby.
        MainActivity b = open();
        waitForStatus(b, R.string.vpn_status_uninitialized);
    }

    @Test
    public void backendErrorsAreReportedOnlyOnceLoggedIn() {
        // Only the asset call fails, so login still succeeds and saves a token. The asset failure
        // must then be reported under its tag.
        backend.server.failPath("asset/v1/u-property");
        MainActivity a = open();
        waitFor(() -> backend.server.exceptionTags().contains("用户资产"));
        assertFalse(TokenPrefs.getTokenKey(a).isEmpty());

        // Now login fails and no token exists. settle waits for every call, and the tag list must
        // still hold only the first report, because errors are reported only once logged in.
        backend.server.failPath("login/v1/silent-login");
        MainActivity b = open();
        waitForStatus(b, R.string.vpn_status_uninitialized);
        TestSupport.settle();
        assertEquals(List.of("用户资产"), backend.server.exceptionTags());
    }
}
