// Stand-in for Google Play Billing's ProductDetails: one offer per product.
package b.b.a.a;

import java.util.Collections;
import java.util.List;

public class j {
    final String productId;

    j(String productId) {
        this.productId = productId;
    }

    public List<d_2> d() {
        return Collections.singletonList(new d_2("offer-" + productId));
    }

    public static class d_2 {
        private final String token;

        d_2(String token) {
            this.token = token;
        }

        public String a() {
            return token;
        }
    }
}
