package com.pellara.ss;

import static com.pellara.ss.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.prefs.AdConfigPrefs;
import app.prefs.MemberPrefs;
import app.prefs.StatsPrefs;
import backend.BackendServer;

import com.alipay.sdk.app.PayTask;
import com.pellara.ss.ui.activity.MainActivity;
import com.pellara.ss.ui.activity.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private static final long DAY = 86_400_000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        System.setProperty("api.base.url", server.baseUrl());
        PayTask.answerNext(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static DialogFragment dialog(AppCompatActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment f, int id) {
        f.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the main screen's answer kept in that field, then for what it posts. */
    private static void settled(MainActivity a, String name) {
        waitFor(() -> TestSupport.field(a, name) != null);
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private DialogFragment rateUsOnThirdOpen() {
        AdConfigPrefs.saveRemoteConfig(ctx, Map.of("POP_RATE_WIN_THRESHOLD", "3"));
        StatsPrefs.incrementUserOpenTime(ctx);
        assertNull(dialog(open(), "RateUsFragment"));
        return dialog(open(), "RateUsFragment");
    }

    @Test
    public void rateUsPopsAtThresholdAndRatingOpensTheStoreAndStopsIt() {
        click(rateUsOnThirdOpen(), R.id.rate_us_rate);
        assertEquals("market://details?id=" + ctx.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNull(dialog(open(), "RateUsFragment"));
    }

    @Test
    public void rateUsDeniedIsNotShownAgain() {
        DialogFragment rate = rateUsOnThirdOpen();
        click(rate, R.id.rate_us_later);
        assertFalse(rate.isAdded());
        assertEquals(1, StatsPrefs.getDenyRateTime(ctx));
        assertNull(dialog(open(), "RateUsFragment"));
    }

    /** The backend stand-in sends the same threshold (2) and interval (3); the next open is the 2nd. */
    private void firstRechargeConf() {
        AdConfigPrefs.saveRemoteConfig(ctx, Map.of("FIRST_RECHARGE_THRESHOLD", "2", "FIRST_RECHARGE_INTERVAL", "3"));
        StatsPrefs.incrementUserOpenTime(ctx);
    }

    @Test
    public void firstRechargeOfferPopsAtThresholdOnceMoreAfterTheIntervalThenNever() {
        firstRechargeConf();
        for (boolean pops : new boolean[] {true, false, false, true, false}) {
            MainActivity a = open();
            settled(a, "firstRecharge");
            assertEquals(pops, dialog(a, "FirstRechargeFragment") != null);
        }
        assertEquals(2, StatsPrefs.getPopFirstRechargeTimes(ctx));
    }

    @Test
    public void payingTheOfferMakesTheMemberVipWithTheOfferDays() {
        firstRechargeConf();
        MainActivity a = open();
        waitFor(() -> dialog(a, "FirstRechargeFragment") != null);
        DialogFragment offer = dialog(a, "FirstRechargeFragment");
        click(offer, R.id.first_recharge_pay);
        waitFor(() -> a.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, MemberPrefs.getMemberType(ctx));
        assertFalse(MemberPrefs.isFirstRecharged(ctx));

        PayTask.answerNext("9000");
        click(offer, R.id.first_recharge_pay);
        waitFor(() -> !offer.isAdded());
        assertEquals(4, MemberPrefs.getMemberType(ctx));
        assertTrue(MemberPrefs.isFirstRecharged(ctx));
        long days = Math.round((MemberPrefs.getDueTime(ctx) - System.currentTimeMillis()) / (double) DAY);
        assertEquals(396, days);
    }

    @Test
    public void overdueReminderPopsForVipWithinTwoDaysOncePerDay() {
        MemberPrefs.saveMembership(ctx, 7L, 4, System.currentTimeMillis() + 5 * DAY, true);
        MainActivity far = open();
        settled(far, "goodsList");
        assertNull(dialog(far, "OverdueReminderFragment"));

        MemberPrefs.setDueTime(ctx, System.currentTimeMillis() + DAY);
        MainActivity near = open();
        settled(near, "goodsList");
        click(dialog(near, "OverdueReminderFragment"), R.id.overdue_renew);
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(near).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = open();
        settled(again, "goodsList");
        assertNull(dialog(again, "OverdueReminderFragment"));
    }

    @Test
    public void batteryDialogAllowRequestsIgnoringOptimisations() {
        MainActivity a = open();
        click(dialog(a, "BatteryOptimizeFragment"), R.id.battery_allow);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void howToUnsubscribeOpensFromTheSubscriptionScreen() {
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        a.findViewById(R.id.how_to_unsubscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment steps = dialog(a, "HowToUnsubscribeFragment");
        assertTrue(steps.getDialog().isShowing());
        click(steps, R.id.unsubscribe_close);
        assertFalse(steps.isAdded());
    }
}
