// Stand-in for Google Play Billing's BillingClientStateListener.
package b.b.a.a;

public interface g {
    void i(i billingResult);

    void m();
}
