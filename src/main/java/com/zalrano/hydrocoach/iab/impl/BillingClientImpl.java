/*
 * Every call that would reach the store reports failure to the listener synchronously, on the
 * calling thread. When no listener is set, the calls do nothing. onBillingReady,
 * onPurchasesUpdated and onPurchaseConsumed are never called from here.
 */
package com.zalrano.hydrocoach.iab.impl;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.hydrocoach.iab.BillingClient;

import java.util.List;

/**
 * The in-app billing connection as this host has it: there is no store billing service, so
 * connecting ends with a billing error, a purchase fails (response 3, billing unavailable) and
 * nothing is owned. Nothing grants a purchase.
 */
public class BillingClientImpl implements BillingClient {
    /**
     * Matches IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, which is passed to
     * onPurchaseFailed.
     */
    private static final int BILLING_UNAVAILABLE = 3;
    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    private BillingListener listener;

    @Override
    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    @Override
    public void connect(Activity activity) {
        // A call made before setListener is silent, and the error is not replayed once a listener
        // is set.
        if (listener != null) {
            listener.onBillingError(UNAVAILABLE);
        }
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void queryPurchases(boolean withDetails, List<String> skus, List<String> subscriptionSkus) {
        if (listener != null) {
            // Reports an error rather than an empty purchase list, so screens waiting for
            // onPurchasesUpdated receive no call.
            listener.onBillingError(UNAVAILABLE);
        }
    }

    @Override
    public void launchPurchase(Activity activity, String sku) {
        if (listener != null) {
            // The sku is passed back so the screen can tell which purchase failed.
            listener.onPurchaseFailed(sku, UNAVAILABLE, BILLING_UNAVAILABLE);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False tells the caller the result is not a purchase result, so it handles the result
        // itself.
        return false;
    }
}
