/*
 * Persists purchases as a JSON array of each Purchase's original JSON, using a single "-1" entry
 * to mean no subscription. The getter returns that same marker list when nothing is stored.
 * Callers therefore see ["-1"] both before any save and after saving an empty purchase list.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import app.util.JsonUtils;
import app.util.PrefsHelper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPrefs {
    /**
     * The new ArrayList is only the holder for the "-1" marker. When a value is stored, it is
     * replaced by whatever JsonUtils.fromJson returns.
     */
    public static List<String> getSubscriptionOrders(Context c) {
        String latestSubscriptionOk = PrefsHelper.getString(c, "SUBSCRIPTION_ORDERS", "");
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(latestSubscriptionOk)) {
            // 没有订阅
            list.add("-1");
        } else {
            list = JsonUtils.fromJson(latestSubscriptionOk, String.class);
        }
        return list;
    }

    /**
     * A null or empty list stores ["-1"]. Otherwise it stores one string per purchase in list
     * order and replaces the earlier stored orders.
     */
    public static void saveSubscriptionOrders(Context c, List<Purchase> purchaseList) {
        List<String> subscriptionStrings = new ArrayList<>();
        if (purchaseList == null || purchaseList.size() == 0) {
            subscriptionStrings.add("-1");
        } else {
            for (Purchase p : purchaseList) {
                subscriptionStrings.add(p.getOriginalJson());
            }
        }
        PrefsHelper.putString(c, "SUBSCRIPTION_ORDERS", JsonUtils.toJson(subscriptionStrings));
    }
}
