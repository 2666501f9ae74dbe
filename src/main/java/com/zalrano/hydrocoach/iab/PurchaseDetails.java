/*
 * An immutable record of one purchase's store details.
 */
package com.zalrano.hydrocoach.iab;

/**
 * The store's record of a purchase: order id, purchase time and signature.
 */
public class PurchaseDetails {
    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final String signature;

    /**
     * Values are kept exactly as given. AppPreferences stores each one under the sku plus
     * "OrderId", "PurchaseTime" or "Signature".
     */
    public PurchaseDetails(String sku, String orderId, long purchaseTime, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }
}
