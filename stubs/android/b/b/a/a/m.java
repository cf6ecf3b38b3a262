// Stand-in for Google Play Billing's PurchasesUpdatedListener.
package b.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface m {
    void c(i billingResult, List<Purchase> purchases);
}
