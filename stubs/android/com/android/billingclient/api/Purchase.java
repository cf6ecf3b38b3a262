// Stand-in for Google Play Billing's Purchase: a purchased, unacknowledged subscription.
package com.android.billingclient.api;

import java.util.UUID;

public class Purchase {
    private final String productId;
    private final String token = UUID.randomUUID().toString();

    public Purchase(String productId) {
        this.productId = productId;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token
                + "\",\"orderId\":\"GPA." + token.substring(0, 8) + "\",\"purchaseState\":0}";
    }

    public int getPurchaseState() {
        return 1;
    }

    public String getPurchaseToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return false;
    }
}
