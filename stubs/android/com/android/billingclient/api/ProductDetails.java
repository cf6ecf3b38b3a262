// Stand-in for Google Play Billing's ProductDetails: one offer per product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId));
    }

    public static class SubscriptionOfferDetails {
        private final String token;

        SubscriptionOfferDetails(String token) {
            this.token = token;
        }

        public String getOfferToken() {
            return token;
        }
    }
}
