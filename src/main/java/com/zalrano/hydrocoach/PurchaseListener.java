/*
 * BillingHelper.launchPurchaseFlow reports here with success false and a null purchaseError.
 */
package com.zalrano.hydrocoach;

/**
 * Told how a purchase through BillingHelper ended.
 */
public interface PurchaseListener {
    void onPurchaseFinished(String productId, boolean success, String purchaseError);
}
