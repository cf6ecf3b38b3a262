/*
 * Robolectric tests of the subscription screen against the local backend and the Alipay and
 * Billing stubs. They cover offer texts and prices per plan and pay method, the guest and
 * subscriber gates on the main screen, Alipay and Google Play payments, and retrying a failed
 * order upload. Payments finish asynchronously, so tests poll the private payResult field or the
 * latest toast. The stubs keep static answers; tearDown clears them so a forced paid answer or an
 * owned product cannot leak into the next test.
 */
package com.pellara.ss;

import static com.pellara.ss.TestSupport.field;
import static com.pellara.ss.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.prefs.MemberPrefs;
import app.prefs.SubscriptionPrefs;
import app.prefs.TokenPrefs;
import app.util.DateUtils;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.pellara.ss.ui.activity.MainActivity;
import com.pellara.ss.ui.activity.SubscriptionActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * One day in milliseconds. Because it is a long, days * DAY is computed in long and cannot
     * overflow an int.
     */
    private static final long DAY = 86_400_000L;
    /**
     * The product id expected on the Google Play annual order and used as the owned product.
     */
    private static final String YEAR = "flashback_year_beta_subscribe_ad_free";
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    @After
    public void tearDown() {
        PayTask.answerNext(null);
        BillingClient.reset();
    }

    private static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets the start-up login and fetches finish, so the subscription button sees a
        // logged-in member.
        TestSupport.settle();
        return a;
    }

    private static SubscriptionActivity subscriptionFrom(MainActivity a) {
        a.findViewById(R.id.id_subscription).performClick();
        // The screen is built from the intent the click started, so it gets whatever the main
        // screen passed, including its offers.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        // Reads which drawable resource the background was created from; filled marks the selected
        // pay method.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void payAndWaitToast(Activity a, String toast) {
        click(a, R.id.pay);
        // String.valueOf turns "no toast yet" into "null", so the comparison never throws while
        // waiting.
        waitFor(() -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static String desc(Activity a, String perDay, int days) {
        return a.getString(R.string.subs_set_desc, perDay, days);
    }

    private static int back(SubscriptionActivity s) {
        s.onBackPressed();
        // Back sets the result intent. pay_result defaults to 0 when absent, so 0 means no result
        // was set.
        return shadowOf(s).getResultIntent().getIntExtra("pay_result", 0);
    }

    private static void waitPaid(SubscriptionActivity s) {
        // payResult becomes 1 once a payment is confirmed. The upload-failure test waits for 2
        // instead.
        waitFor(() -> (int) field(s, "payResult") == 1);
    }

    private static void assertVip(Activity a, long paidAt, int days) {
        long due = MemberPrefs.getDueTime(a);
        // A confirmed Alipay payment must leave member type 4 and the first-recharge flag.
        assertEquals(4, MemberPrefs.getMemberType(a));
        assertTrue(MemberPrefs.isFirstRecharged(a));
        // The due time must lie between the pre-click time plus the days and now plus the days.
        // For example, 396 days adds 34,214,400,000 ms to both bounds.
        assertTrue(due >= paidAt + days * DAY && due <= System.currentTimeMillis() + days * DAY);
    }

    @Test
    public void opensWithTheMainScreensOffersAndQuickPaysTheFirstRechargeOffer() {
        SubscriptionActivity s = subscriptionFrom(main());
        assertEquals(View.VISIBLE, s.findViewById(R.id.pay_type).getVisibility());
        assertEquals(R.drawable.bg_subs_set_filled, background(s, R.id.alipay));
        assertEquals(R.drawable.bg_subs_set_no_fill, background(s, R.id.google_pay));
        // Default: Alipay is selected with the first-recharge annual offer of 0.10 a day over 396
        // days and 30 free days.
        assertEquals(desc(s, "0.10", 396), text(s, R.id.subscription_desc));
        assertEquals(s.getString(R.string.free_days_2, 30), text(s, R.id.subscript));
        click(s, R.id.monthly_subs);
        assertEquals(desc(s, "0.16", 31), text(s, R.id.subscription_desc));
        assertEquals("$4.99", text(s, R.id.price));
        // Google Pay replaces the per-day figures with the fixed plan descriptions.
        click(s, R.id.google_pay);
        assertEquals(s.getString(R.string.subs_monthly_desc), text(s, R.id.subscription_desc));
        click(s, R.id.annual_subs);
        assertEquals(s.getString(R.string.subs_annual_desc), text(s, R.id.subscription_desc));
        click(s, R.id.alipay);
        assertEquals(desc(s, "0.10", 396), text(s, R.id.subscription_desc));

        // The next payV2 succeeds and notifies the backend. paidAt is taken before the click, so
        // it is a lower bound for the due time.
        PayTask.answerNext("9000");
        long paidAt = System.currentTimeMillis();
        click(s, R.id.pay);
        waitPaid(s);
        assertVip(s, paidAt, 396);
        assertEquals(1, back(s));
    }

    @Test
    public void mainScreenKeepsGuestsOut() {
        // With login failing, the screen shows the 13286 id, and a click only raises the
        // cannot-enter toast.
        backend.server.failPath("login/v1/silent-login");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(a, R.id.member_id).equals("13286"));
        click(a, R.id.id_subscription);
        assertEquals(a.getString(R.string.cannot_enter_subs), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googlePayFailsOwnedOrPaidAndSubscribersAreTurnedAway() {
        main();
        // Opened without the main screen's intent, the screen starts on Google Pay's annual plan
        // with the price_annual text.
        SubscriptionActivity s = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertEquals(s.getString(R.string.subs_annual_desc), text(s, R.id.subscription_desc));
        assertEquals(s.getString(R.string.price_annual), text(s, R.id.price));
        // Three payments in a row. With nothing owned, the flow ends canceled and shows pay_fail.
        // With YEAR owned, it shows subs_repeat. With a paid flow, it shows success and sets
        // member type 5.
        payAndWaitToast(s, s.getString(R.string.pay_fail));
        BillingClient.setOwned(YEAR);
        payAndWaitToast(s, s.getString(R.string.subs_repeat));
        // No ids clears the owned products, so the paid flow below is not refused as already
        // owned.
        BillingClient.setOwned();
        BillingClient.answerNextFlowPaid();
        payAndWaitToast(s, s.getString(R.string.subscription_success));
        assertEquals(5, MemberPrefs.getMemberType(s));
        waitPaid(s);
        // The backend must have received an order carrying the annual product id.
        assertTrue(backend.server.orders().get(0).contains(YEAR));
        assertEquals(1, back(s));

        MainActivity a = main();
        // Back on the main screen, the subscriber is shown as mt_5 and the subscription button
        // refuses with no_need_subscription.
        waitFor(() -> text(a, R.id.member_type).equals(a.getString(R.string.mt_5)));
        click(a, R.id.id_subscription);
        assertEquals(a.getString(R.string.no_need_subscription), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrderUploadKeepsTheOrdersAndTheMainScreenUploadsThemAgainEvenWithoutANodeList() {
        // With m-list failing, no node list arrives. The retried upload must therefore work
        // without one.
        backend.server.failPath("distribute/v1/m-list");
        MainActivity a = main();
        String token = TokenPrefs.getTokenKey(a);
        // An unknown token makes the order upload fail, so payResult becomes 2 and the order stays
        // in SubscriptionPrefs.
        TokenPrefs.saveKeys(a, "expired", "k");
        SubscriptionActivity s = subscriptionFrom(a);
        click(s, R.id.google_pay);
        BillingClient.answerNextFlowPaid();
        click(s, R.id.pay);
        waitFor(() -> (int) field(s, "payResult") == 2);
        assertTrue(SubscriptionPrefs.getSubscriptionOrders(s).get(0).contains(YEAR));
        assertTrue(backend.server.orders().isEmpty());

        // The real token is restored before the result reaches the main screen, whose result
        // handling must upload the kept order.
        TokenPrefs.saveKeys(a, token, "k");
        assertEquals(2, back(s));
        // Delivers SubscriptionActivity's result intent to the main screen as an OK activity
        // result.
        shadowOf(a).receiveResult(new Intent(a, SubscriptionActivity.class), Activity.RESULT_OK,
                shadowOf(s).getResultIntent());
        waitFor(() -> backend.server.orders().size() == 1);
    }

    @Test
    public void alipayAnnualFailsUnpaidThenExtendsTheDueDateBy366DaysAlsoOnTheNextOpen() {
        main();
        SubscriptionActivity s = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        click(s, R.id.alipay);
        // Without the main screen's offers, Alipay annual is the plain offer: 0.11 a day for 366
        // days at $39.90, not the 396-day first-recharge one.
        assertEquals(desc(s, "0.11", 366), text(s, R.id.subscription_desc));
        assertEquals("$39.90", text(s, R.id.price));
        payAndWaitToast(s, s.getString(R.string.pay_fail));

        PayTask.answerNext("9000");
        long paidAt = System.currentTimeMillis();
        click(s, R.id.pay);
        waitPaid(s);
        assertVip(s, paidAt, 366);
        assertEquals(1, back(s));

        // The expected expiry text is built from the saved due time before reopening, so the new
        // main screen must read the same date from prefs.
        String due = s.getString(R.string.exp, DateUtils.formatDateMillis(MemberPrefs.getDueTime(s)));
        MainActivity a = main();
        assertEquals(a.getString(R.string.mt_4), text(a, R.id.member_type));
        assertEquals(due, text(a, R.id.expire_date));
    }
}
