// Stand-in for the Google Play BillingClient: answers unpaid unless a test asks otherwise.
package b.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class e_2 {
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextFlowPaid;
    private final m listener;

    private e_2(m listener) {
        this.listener = listener;
    }

    /** Test-only: the products the store reports as owned (none by default); an owned one keeps its token. */
    public static synchronized void setOwned(String... productIds) {
        owned.keySet().retainAll(Arrays.asList(productIds));
        for (String id : productIds) {
            owned.computeIfAbsent(id, Purchase::new);
        }
    }

    /** Test-only: back to the store's own answers, nothing owned and nothing paid. */
    public static synchronized void reset() {
        owned.clear();
        nextFlowPaid = false;
    }

    /** Test-only: the next purchase flow ends paid, once. */
    public static synchronized void answerNextFlowPaid() {
        nextFlowPaid = true;
    }

    public static a_2 d(Context context) {
        return new a_2();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void g(g stateListener) {
        post(() -> stateListener.i(new i(0, "")));
    }

    public void b() {
    }

    public void f(o params, l purchasesListener) {
        List<Purchase> purchases;
        synchronized (e_2.class) {
            purchases = new ArrayList<>(owned.values());
        }
        post(() -> purchasesListener.k(new i(0, ""), purchases));
    }

    public void e(n params, k detailsListener) {
        List<j> details = new ArrayList<>();
        for (n.b_2 product : params.products) {
            details.add(new j(product.productId));
        }
        post(() -> detailsListener.b(new i(0, ""), details));
    }

    public i c(Activity activity, h params) {
        String productId = params.offers.get(0).details.productId;
        i result;
        List<Purchase> purchases = null;
        synchronized (e_2.class) {
            if (nextFlowPaid) {
                nextFlowPaid = false;
                result = new i(0, "");
                purchases = Collections.singletonList(new Purchase(productId));
            } else if (owned.containsKey(productId)) {
                result = new i(7, "Item already owned");
            } else {
                result = new i(1, "User canceled");
            }
        }
        List<Purchase> list = purchases;
        post(() -> listener.c(result, list));
        return new i(0, "");
    }

    public void a(b.b.a.a.a_2 params, b_2 ackListener) {
        post(() -> ackListener.h(new i(0, "")));
    }

    public static class a_2 {
        private m listener;

        public a_2 b() {
            return this;
        }

        public a_2 c(m listener) {
            this.listener = listener;
            return this;
        }

        public e_2 a() {
            return new e_2(listener);
        }
    }
}
