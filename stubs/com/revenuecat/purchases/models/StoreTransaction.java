// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
package com.revenuecat.purchases.models;

import java.util.Collections;
import java.util.List;

/** Stand-in for RevenueCat StoreTransaction (only made for a product a test granted). */
public final class StoreTransaction {
    private final String orderId;
    private final List<String> productIds;
    private final long purchaseTime;
    private final ProductType type;

    public StoreTransaction(String orderId, List<String> productIds, long purchaseTime, ProductType type) {
        this.orderId = orderId;
        this.productIds = Collections.unmodifiableList(productIds);
        this.purchaseTime = purchaseTime;
        this.type = type;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public ProductType getType() {
        return type;
    }
}
