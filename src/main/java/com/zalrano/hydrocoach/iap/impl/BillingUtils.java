/*
 * Wraps one IabHelper behind a lazily created singleton and answers the app's billing questions:
 * which products are owned, their store details, and launching purchases. Every query first checks
 * that the helper exists, has finished setup and still has a service connection. If the connection
 * is missing, the query starts a new asynchronous setup and returns a negative result at once, so
 * callers must ask again later. disposeHelper drops both the helper and the singleton, so the next
 * getInstance builds a new helper that needs setup again.
 */
package com.zalrano.hydrocoach.iap.impl;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.sync.SyncHelper;
import com.zalrano.hydrocoach.util.AccountUtils;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.GoogleAnalyticsUtils;
import com.zalrano.hydrocoach.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingUtils
{
    private static BillingUtils sInstance = null;
    String base64EncodedPublicKey = ConstUtils.getBase64EncodedPublicKey();

    Context mContext;
    private IabHelper mIabHelper;

    private BillingUtils(Context context)
    {
        mContext = context;
        mIabHelper = new IabHelper(context, base64EncodedPublicKey);
    }

    /**
     * Keeps the first context it receives; later calls ignore their argument until disposeHelper
     * clears the instance.
     */
    public static BillingUtils getInstance(Context context)
    {
        if (sInstance == null) {
            sInstance = new BillingUtils(context);
        }
        return sInstance;
    }

    /**
     * Connects the helper unless setup is done and the service is live; in that case nothing
     * happens and no callback runs. On success with checkPremium, it stores premium and no-ads
     * ownership in AccountPreferences and, for non-guest accounts, syncs the premium flag;
     * disposeIfFinished then tears down the helper and the singleton.
     */
    public void startSetup(final boolean disposeIfFinished, final boolean checkPremium)
    {
        if (!mIabHelper.mSetupDone || mIabHelper.mService == null) {
            final long startTime = System.currentTimeMillis();
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
                    LOGD("BILLING", "Setup done in " + String.valueOf(System.currentTimeMillis() - startTime));
                    // Setup time in milliseconds is reported to analytics whether or not setup
                    // succeeded.
                    GoogleAnalyticsUtils.getInstance(mContext)
                            .reportTiming(mContext.getString(R.string.ga_category_billing),
                                    mContext.getString(R.string.ga_action_iap_setup_finished),
                                    System.currentTimeMillis() - startTime,
                                    String.format("result.isSuccess = %b", result.isSuccess()));
                    if (!result.isSuccess()) {
                        LOGD("BILLING", "Problem setting up In-app Billing: " + result);
                    } else {
                        if (checkPremium) {
                            // Ownership is checked only on success; after a failed setup the
                            // stored premium and no-ads flags keep their previous values.
                            AccountPreferences.getInstance(mContext).setIsPremium(ownsProFeatures());
                            AccountPreferences.getInstance(mContext).setNoAds(ownsNoAds());
                            if (!AccountUtils.isGuestAccount(mContext)) {
                                // Premium is read back from preferences, so the sync sends the
                                // value stored just above.
                                SyncHelper.sendIsPremium(mContext,
                                        AccountPreferences.getInstance(mContext).getIsPremium());
                            }
                        }
                        // Disposal happens only after a successful setup; a failed setup leaves
                        // the helper in place.
                        if (disposeIfFinished) {
                            disposeHelper();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same guard as the other overload, but the caller's listener receives the result and nothing
     * is stored or disposed.
     */
    public void startSetup(IabHelper.OnIabSetupFinishedListener listener)
    {
        if (!mIabHelper.mSetupDone || mIabHelper.mService == null) {
            mIabHelper.startSetup(listener);
        }
    }

    /**
     * Clearing sInstance makes the next getInstance create a new BillingUtils and helper; any
     * reference still held to this object keeps a null helper, which the ownership checks answer
     * with false.
     */
    public void disposeHelper()
    {
        mIabHelper.dispose();
        mIabHelper = null;
        sInstance = null;
    }

    /**
     * Queries the helper's inventory, passing pro_upgrade as an extra item and no subscriptions;
     * an IabException is logged and becomes a null result, which callers treat as owning nothing.
     */
    public Inventory getInventory()
    {
        List<String> moreSkus = new ArrayList<String>();
        moreSkus.add("pro_upgrade");
        ArrayList<String> moreSubs = new ArrayList<String>();
        Inventory inventory = null;
        try {
            inventory = mIabHelper.queryInventory(false, moreSkus, moreSubs);
        } catch (IabException e) {
            LogUtils.LOGE(mContext, "BILLING", "Query inventory failed.", e.getMessage(), e);
        }
        return inventory;
    }

    /**
     * Returns null, not an empty list, when the helper is missing, not set up or disconnected. In
     * the disconnected case it also starts a setup that neither checks premium nor disposes, so a
     * later call can succeed.
     */
    public List<SkuDetails> getAllSkuDetails()
    {
        if (mIabHelper == null) {
            LOGD("BILLING", "mIabHelper = null");
            return null;
        }

        if (!mIabHelper.mSetupDone) {
            LOGD("BILLING", "mIabHelper.mSetupDone = false");
            return null;
        } else if (mIabHelper.mService == null) {
            LOGD("BILLING", "mIabHelper.sService = null");
            startSetup(false, false);
            return null;
        } else {
            ArrayList<String> skuList = new ArrayList<String>();
            Bundle querySkus = new Bundle();
            skuList.add("pro_upgrade");
            skuList.add("pro_only");
            skuList.add("no_ads");
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            return mIabHelper.getAllSkuDetails(querySkus, null);
        }

    }

    /**
     * Either pro_upgrade or pro_only unlocks PRO features; for example, an inventory holding only
     * pro_upgrade returns true, and one holding only no_ads returns false.
     */
    public boolean ownsProFeatures()
    {
        if (mIabHelper == null) {
            LOGD("BILLING", "mIabHelper = null");
            return false;
        }

        if (!mIabHelper.mSetupDone) {
            LOGD("BILLING", "mIabHelper.mSetupDone = false");
            return false;
        } else if (mIabHelper.mService == null) {
            LOGD("BILLING", "mIabHelper.sService = null");
            // A lost connection starts a setup that rechecks ownership, saves it to preferences
            // and then disposes, while this call still returns false.
            startSetup(true, true);
            return false;
        } else {
            Inventory inventory = getInventory();
            if (inventory != null) {
                Purchase upgradePurchase = inventory.getPurchase("pro_upgrade");
                Purchase forceProFeaturesPurchase = inventory.getPurchase("pro_only");
                if (upgradePurchase != null || forceProFeaturesPurchase != null) {
                    LOGD("BILLING", "PRO features available.");
                    return true;
                } else {
                    LOGD("BILLING", "No PRO features available.");
                }
            } else {
                LOGD("BILLING", "Inventory = null.");
            }
        }
        return false;
    }

    /**
     * Mirrors ownsProFeatures with no_ads in place of pro_only, so pro_upgrade counts for both.
     */
    public boolean ownsNoAds()
    {
        if (mIabHelper == null) {
            LOGD("BILLING", "mIabHelper = null");
            return false;
        }
        if (!mIabHelper.mSetupDone) {
            LOGD("BILLING", "mIabHelper.mSetupDone = false");
            return false;
        } else if (mIabHelper.mService == null) {
            LOGD("BILLING", "mIabHelper.sService = null");
            startSetup(true, true);
            return false;
        } else {
            Inventory inventory = getInventory();
            if (inventory != null) {
                Purchase upgradePurchase = inventory.getPurchase("pro_upgrade");
                Purchase noAdsPurchase = inventory.getPurchase("no_ads");
                if (upgradePurchase != null || noAdsPurchase != null) {
                    LOGD("BILLING", "No Ads available.");
                    return true;
                } else {
                    LOGD("BILLING", "No Ads not available.");
                }
            } else {
                LOGD("BILLING", "Inventory = null.");
            }
        }
        return false;
    }

    /**
     * True only when the inventory holds a purchase for exactly this sku; there is no pro_upgrade
     * fallback here.
     */
    public boolean hasPurchased(String sku)
    {
        if (mIabHelper == null) {
            LOGD("BILLING", "mIabHelper = null");
            return false;
        }
        if (!mIabHelper.mSetupDone) {
            LOGD("BILLING", "mIabHelper.mSetupDone = false");
            return false;
        } else if (mIabHelper.mService == null) {
            LOGD("BILLING", "mIabHelper.sService = null");
            startSetup(true, true);
            return false;
        } else {
            Inventory inventory = getInventory();
            if (inventory != null) {
                Purchase purchase = inventory.getPurchase(sku);
                return purchase != null;
            }
        }
        return false;
    }

    /**
     * Returns false without launching anything when the helper or its service is missing, after
     * starting a plain setup. True means the flow was launched, not that it succeeded; the outcome
     * arrives through purchaseFinishedListener.
     */
    public boolean startPurchase(Activity activity,
            String sku,
            String iabItemType,
            IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener)
    {
        if (mIabHelper == null || mIabHelper.mService == null) {
            startSetup(false, false);
            return false;
        } else {
            // Uses request code 6, so the Activity's results must be forwarded to
            // handleActivityResult; the current account from PreferenceHepler is passed as the
            // final argument.
            mIabHelper.launchPurchaseFlow(activity, sku, iabItemType, 6, purchaseFinishedListener,
                    PreferenceHepler.getCurrentAccount(mContext));
            return true;
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
