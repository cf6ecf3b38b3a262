/*
 * Shows a first-recharge offer with its price and days, and runs an Alipay payment for it.
 * newInstance stores the token and the offer in the arguments so both survive a recreation, and
 * onCreate reads them back. The listener lives only in a field and falls back to the host in
 * onAttach. Paying posts a quick-payment request and runs the returned order string through
 * PayTask on a new thread. On success it extends membership in MemberPrefs and then calls
 * onFirstRechargePaid; any failure shows a toast on the UI thread.
 */
package com.pellara.ss.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.prefs.MemberPrefs;
import app.prefs.StatsPrefs;
import app.util.JsonUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.pellara.ss.R;
import com.pellara.ss.api2.Callback;
import com.pellara.ss.api2.HttpService;
import com.pellara.ss.api2.request.QuickPaymentReq;
import com.pellara.ss.api2.response.ActivityData;
import com.pellara.ss.api2.response.AlipayResult;
import com.pellara.ss.api2.response.BaseResp;
import com.pellara.ss.api2.response.GetAlipayOrderData;
import com.pellara.ss.ui.activity.SubscriptionActivity;

public class FirstRechargeFragment extends DialogFragment {

    public interface Listener {

        void onGoSubscription();

        void onFirstRechargePaid();
    }

    private String token;
    private ActivityData activityData;
    private Listener listener;

    public FirstRechargeFragment() {
        super(R.layout.fragment_first_recharge);
    }

    public static FirstRechargeFragment newInstance(String token, ActivityData activityData, Listener listener) {
        FirstRechargeFragment fragment = new FirstRechargeFragment();
        Bundle args = new Bundle();
        args.putString("token", token);
        // The offer is stored as JSON so it can be rebuilt from the arguments after a recreation;
        // onCreate parses it back with the same type.
        args.putString("activity_data", JsonUtils.toJson(activityData));
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (listener == null) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = requireArguments().getString("token");
        activityData = JsonUtils.fromJson(
                requireArguments().getString("activity_data"), new TypeToken<ActivityData>(){}.getType());
        // Counted only on first creation. A fragment restored after a rotation has a saved state
        // and is not counted again, so each shown offer adds exactly one.
        if (savedInstanceState == null) {
            StatsPrefs.incrementPopFirstRechargeTimes(requireContext());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.first_recharge_price)).setText(
                getString(R.string.dlg_first_recharge_price, activityData.getPrice()));
        ((TextView) view.findViewById(R.id.first_recharge_days)).setText(getString(R.string.dlg_first_recharge_days,
                activityData.getRealDays(), activityData.getExtraTime(), activityData.getPricePerDay()));
        view.findViewById(R.id.first_recharge_pay).setOnClickListener(v -> pay(requireActivity()));
        view.findViewById(R.id.first_recharge_other).setOnClickListener(v -> {
            dismiss();
            listener.onGoSubscription();
        });
    }

    private void pay(Activity activity) {
        QuickPaymentReq req = SubscriptionActivity.buildQuickPaymentReq(activity, activityData);
        HttpService.quickPayment(req, token, new Callback() {

            @Override
            public void onFailure(int code, Exception e) {
                showPayFail(activity);
            }

            @Override
            public void onSuccess(String data) {
                BaseResp<GetAlipayOrderData> resp = JsonUtils.fromJson(
                        data, new TypeToken<BaseResp<GetAlipayOrderData>>(){}.getType());
                // A body that cannot be parsed, or one without data, is handled the same way as a
                // network failure.
                if (resp == null || resp.getData() == null) {
                    showPayFail(activity);
                    return;
                }
                String sign = resp.getData().getFinalResultUrl();
                // payV2 blocks until the payment ends, so it runs off the main thread. Everything
                // after it in payOrder, including the listener call, also runs on this new thread.
                new Thread(() -> payOrder(activity, sign)).start();
            }
        });
    }

    private void payOrder(Activity activity, String sign) {
        AlipayResult result = new AlipayResult(new PayTask(activity).payV2(sign, true));
        // Only result status "9000" is treated as paid. Any other status shows the failure toast
        // and leaves membership unchanged.
        if (!TextUtils.equals(result.getResultStatus(), "9000")) {
            showPayFail(activity);
            return;
        }
        // New days are added from the later of the stored due time and now, so time left on a
        // running membership is kept and an expired one starts from now. Example: a due time 3
        // days ahead plus 30 real days gives 33 days ahead, while a due time 5 days past gives 30
        // days ahead.
        long dueTime = Math.max(MemberPrefs.getDueTime(activity), System.currentTimeMillis());
        MemberPrefs.setMemberType(activity, 4);
        // 86400_000 is the number of milliseconds in a day. The long literal makes the
        // multiplication long, so large day counts do not overflow int.
        MemberPrefs.setDueTime(activity, dueTime + activityData.getRealDays() * 86400_000L);
        MemberPrefs.setFirstRecharged(activity, true);
        listener.onFirstRechargePaid();
    }

    private void showPayFail(Activity activity) {
        // payOrder calls this from a background thread, so the toast is posted to the UI thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.pay_fail, Toast.LENGTH_SHORT).show());
    }
}
