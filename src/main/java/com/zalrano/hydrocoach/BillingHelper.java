/*
 * Answers every billing call at once on the caller's thread and always negatively. The only state
 * is the public purchaseListener, which dispose clears, so a listener must be set again after
 * dispose to hear purchase results.
 */
package com.zalrano.hydrocoach;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' in-app billing. The v1-v3 store connection (Play billing v3) is not to be had, so setup
 * reports the store as unavailable, queries find no products and nothing is bought.
 */
public class BillingHelper {

    private static final BillingHelper INSTANCE = new BillingHelper();

    public PurchaseListener purchaseListener;

    /**
     * The context is never read; every caller gets the same INSTANCE, built when the class loads.
     */
    public static BillingHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void startSetup(BillingSetupListener listener) {
        listener.onSetupFinished(false);
    }

    public void queryInventory(List<String> skus, InventoryListener listener) {
        listener.onInventoryLoaded(false, new ArrayList<PurchaseItem>());
    }

    /** Nothing can be bought: the purchase ends unpaid. */
    public void launchPurchaseFlow(Activity activity, String sku) {
        if (purchaseListener != null) {
            // With no listener set the call does nothing, and the error argument is always null.
            purchaseListener.onPurchaseFinished(sku, false, null);
        }
    }

    public void dispose() {
        purchaseListener = null;
    }
}
