/*
 * Exercises each dialog fragment from MainActivity and SubscriptionActivity: when it pops, what
 * its buttons do, how often it may show, and whether its listener still reaches the activity after
 * a rotation. Thresholds are set through AdConfigPrefs and StatsPrefs before the activity opens.
 * The click helper idles the main looper, so the dismiss and the listener call finish before the
 * assertions run.
 */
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
import app.util.DateUtils;

import com.alipay.sdk.app.PayTask;
import com.pellara.ss.ui.activity.MainActivity;
import com.pellara.ss.ui.activity.SubscriptionActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * One day in milliseconds, used to place due times and to round a time gap back into days.
     */
    private static final long DAY = 86_400_000L;
    private final Context ctx = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @After
    public void tearDown() {
        // Sets the queued payment answer back to null, so a result queued by one test does not
        // carry into the next.
        PayTask.answerNext(null);
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static DialogFragment dialog(AppCompatActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment f, int id) {
        f.requireView().findViewById(id).performClick();
        // Idling the main looper runs the dismiss transaction and anything the click posted before
        // the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog as it comes back once the main screen is rotated. */
    private static DialogFragment rotated(ActivityController<MainActivity> c, String tag) {
        return dialog(TestSupport.rotate(c), tag);
    }

    private DialogFragment rateUsOnThirdOpen() {
        AdConfigPrefs.saveRemoteConfig(ctx, Map.of("POP_RATE_WIN_THRESHOLD", "3"));
        // With threshold 3 and one open already counted, the first open below is the 2nd and must
        // not pop; the second open is the 3rd and pops.
        StatsPrefs.incrementUserOpenTime(ctx);
        assertNull(dialog(open(), "RateUsFragment"));
        return dialog(open(), "RateUsFragment");
    }

    @Test
    public void rateUsPopsAtThresholdAndRatingOpensTheStoreAndStopsIt() {
        click(rateUsOnThirdOpen(), R.id.rate_us_rate);
        assertEquals("market://details?id=" + ctx.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // After rating, another open past the threshold must not pop the dialog again.
        assertNull(dialog(open(), "RateUsFragment"));
    }

    @Test
    public void rateUsDeniedIsNotShownAgain() {
        DialogFragment rate = rateUsOnThirdOpen();
        click(rate, R.id.rate_us_later);
        // Later dismisses the dialog and counts one denial, and the next open stays quiet.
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
        // The next open is the 2nd, so opens 2 to 6 give a pop at 2, none at 3 or 4, another at 5
        // (2 plus interval 3), and none at 6. Each pop adds one in FirstRechargeFragment.onCreate,
        // so the count ends at 2.
        for (boolean pops : new boolean[] {true, false, false, true, false}) {
            MainActivity a = open();
            // Lets pending startup work run before checking for the dialog.
            TestSupport.settle();
            assertEquals(pops, dialog(a, "FirstRechargeFragment") != null);
        }
        assertEquals(2, StatsPrefs.getPopFirstRechargeTimes(ctx));
    }

    @Test
    public void payingTheOfferAfterARotationMakesTheMemberVipWithTheOfferDays() {
        firstRechargeConf();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dialog(c.get(), "FirstRechargeFragment") != null);
        // Rotating rebuilds the offer from its arguments. The click still reaches the new activity
        // through onAttach, because the listener from newInstance is gone.
        DialogFragment offer = rotated(c, "FirstRechargeFragment");
        click(offer, R.id.first_recharge_pay);
        // The first attempt has no answer queued and ends with the pay_fail toast, leaving the
        // membership values unchanged.
        waitFor(() -> ctx.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, MemberPrefs.getMemberType(ctx));
        assertFalse(MemberPrefs.isFirstRecharged(ctx));

        // Queuing "9000" makes the next payV2 succeed, so payOrder sets type 4, the first-recharge
        // flag and the new due time.
        PayTask.answerNext("9000");
        click(offer, R.id.first_recharge_pay);
        waitFor(() -> !offer.isAdded());
        assertEquals(4, MemberPrefs.getMemberType(ctx));
        assertTrue(MemberPrefs.isFirstRecharged(ctx));
        // Rounding the remaining time to whole days absorbs the milliseconds spent during the
        // test; 396 is the expected whole-day distance from now to the new due time.
        long days = Math.round((MemberPrefs.getDueTime(ctx) - System.currentTimeMillis()) / (double) DAY);
        assertEquals(396, days);
    }

    @Test
    public void overdueReminderPopsForVipWithinTwoDaysOncePerDay() {
        // A member of type 4 whose due time is 5 days away gets no reminder.
        MemberPrefs.saveMembership(ctx, 7L, 4, System.currentTimeMillis() + 5 * DAY, true);
        MainActivity far = open();
        TestSupport.settle();
        assertNull(dialog(far, "OverdueReminderFragment"));

        // Moving the due time to one day away makes the reminder pop. After a rotation, Renew
        // still opens SubscriptionActivity.
        MemberPrefs.setDueTime(ctx, System.currentTimeMillis() + DAY);
        ActivityController<MainActivity> near = Robolectric.buildActivity(MainActivity.class).setup();
        click(rotated(near, "OverdueReminderFragment"), R.id.overdue_renew);
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(near.get()).getNextStartedActivity().getComponent().getClassName());

        // Another open on the same day stays quiet, because the first showing already marked today
        // in StatsPrefs.
        MainActivity again = open();
        TestSupport.settle();
        assertNull(dialog(again, "OverdueReminderFragment"));
    }

    @Test
    public void overdueDaysCountCalendarDaysAcrossASpringClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is swapped for New York and restored in finally, so later tests
        // keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            long now = DateUtils.parseDate("2026-03-08 12:00", "yyyy-MM-dd HH:mm").getTime();
            // A 24-hour gap from noon in that zone must count as exactly one calendar day.
            assertEquals(1, DateUtils.daysBetween(now + DAY, now));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void batteryDialogAllowAfterARotationRequestsIgnoringOptimisations() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The battery dialog is taken after a rotation, so Allow must reach the recreated
        // activity, which then starts the ignore-battery-optimizations settings screen.
        click(rotated(c, "BatteryOptimizeFragment"), R.id.battery_allow);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(c.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void howToUnsubscribeOpensFromTheSubscriptionScreen() {
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        a.findViewById(R.id.how_to_unsubscribe).performClick();
        // Idles the looper so the dialog transaction commits before the dialog is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment steps = dialog(a, "HowToUnsubscribeFragment");
        assertTrue(steps.getDialog().isShowing());
        click(steps, R.id.unsubscribe_close);
        // Close dismisses the dialog, so the fragment is no longer added.
        assertFalse(steps.isAdded());
    }
}
