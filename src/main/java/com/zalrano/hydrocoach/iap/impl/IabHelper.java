/*
 * startSetup reports BILLING_UNAVAILABLE to its listener straight away and leaves mSetupDone
 * false. The query and purchase methods begin with checkSetupDone, so while setup is not done they
 * throw IllegalStateException. Past that check, they return an empty Inventory, an empty list, or
 * nothing. dispose returns the helper to its not-set-up state. The response codes defined here are
 * the ones IabResult compares against.
 */
package com.zalrano.hydrocoach.iap.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper of the Play Store in-app billing service (version 3) as this host has it: there is
 * no billing service to bind, so setup ends with BILLING_UNAVAILABLE, mService stays null, nothing
 * is owned and no purchase flow starts. Nothing grants a purchase.
 */
public class IabHelper
{
    /**
     * IabResult.isSuccess treats only this code as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** True once the billing service is bound and supports in-app billing. */
    boolean mSetupDone = false;
    /** The bound billing service; null while none is bound. */
    Object mService = null;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The context and key are not stored, so the helper carries no state from its arguments.
     */
    public IabHelper(Context context, String base64PublicKey)
    {
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        if (listener != null) {
            // The result arrives before startSetup returns, and mSetupDone is left false.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose()
    {
        // Calling this again changes nothing further, because both fields are already at their
        // initial values.
        mSetupDone = false;
        mService = null;
    }

    /** The items the user owns; only after a finished setup. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException
    {
        // Throws IllegalStateException before anything else when setup is not done. Otherwise it
        // returns an Inventory in which getPurchase is null for every sku.
        checkSetupDone("queryInventory");
        return new Inventory();
    }

    /** The store listings of the skus in querySkus' "ITEM_ID_LIST"; only after a finished setup. */
    public List<SkuDetails> getAllSkuDetails(Bundle querySkus, String itemType)
    {
        checkSetupDone("getAllSkuDetails");
        // A new empty list on each call, so no listing is ever found.
        return new ArrayList<SkuDetails>();
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
    {
        // Past the check nothing happens: the listener is not called and no activity is started.
        checkSetupDone("launchPurchaseFlow");
    }

    /** Whether the result came from a purchase flow this helper started (never here). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    /**
     * The exception message ends with the operation's name, for example "queryInventory".
     */
    void checkSetupDone(String operation)
    {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }
}
