// Stand-in for Google Play Billing's ProductDetailsResponseListener.
package b.b.a.a;

import java.util.List;

public interface k {
    void b(i billingResult, List<j> productDetails);
}
