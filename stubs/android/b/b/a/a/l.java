// Stand-in for Google Play Billing's PurchasesResponseListener.
package b.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface l {
    void k(i billingResult, List<Purchase> purchases);
}
