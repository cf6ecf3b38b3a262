// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener.
package b.b.a.a;

public interface b_2 {
    void h(i billingResult);
}
