/*
 * A screen sets its BillingListener, calls connect, and then queries owned items or launches
 * purchases. Every outcome comes back through the listener rather than as a return value. Because
 * the listener receives all results, it must be set before connect or query calls, or their
 * results go nowhere. handleActivityResult is meant to receive the activity's results so a
 * purchase flow can finish.
 */
package com.zalrano.hydrocoach.iab;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * The in-app billing connection of a screen: it connects, queries the owned items and launches
 * purchases; the outcome reaches the screen's BillingListener.
 */
public interface BillingClient {

    interface BillingListener {
        void onBillingReady();

        void onBillingError(String reason);

        /**
         * The owned items, together with the store's records of them when details were requested.
         */
        void onPurchasesUpdated(List<Purchase> purchases, List<PurchaseDetails> details);

        void onSkuDetailsError(String reason);

        void onPurchaseConsumed(Purchase purchase);

        /**
         * responseCode is the store's billing response code; for example, the implementation
         * reports 3 when billing is unavailable.
         */
        void onPurchaseFailed(String sku, String reason, int responseCode);
    }

    void setListener(BillingListener listener);

    void connect(Activity activity);

    void disconnect();

    /**
     * withDetails asks for the store's records as well as ownership. The two sku lists separate
     * in-app items from subscriptions.
     */
    void queryPurchases(boolean withDetails, List<String> skus, List<String> subscriptionSkus);

    void launchPurchase(Activity activity, String sku);

    /**
     * Returns true only when the result belonged to a purchase flow this client started, so the
     * caller can skip its own handling.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
