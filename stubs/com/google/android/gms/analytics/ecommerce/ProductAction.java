// Stand-in for Google Analytics v4's e-commerce action (com.google.android.gms.analytics, not served).
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final String action;

    public ProductAction(String action) {
        this.action = action;
    }

    /**
     * Ignored, as are affiliation and revenue; GA v4 sends them.
     */
    public ProductAction setTransactionId(String transactionId) {
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return this;
    }

    @Override
    public String toString() {
        return action;
    }
}
