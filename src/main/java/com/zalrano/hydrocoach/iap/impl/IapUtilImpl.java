/*
 * Implements IapUtil by delegating each call to the BillingUtils singleton, which is looked up
 * again on every call so that a new instance is used after dispose. Purchases are sold as inapp
 * items, and their outcome reaches mIapListener through mPurchaseFinishedListener. Product details
 * load on a background task whose results reach the listener on the main thread.
 */
package com.zalrano.hydrocoach.iap.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.iap.IapUtil;
import com.zalrano.hydrocoach.iap.IapUtil.IapSeuptListener;

import java.util.List;

public class IapUtilImpl extends IapUtil
{
    /**
     * Reports only when a listener is set and a Purchase came back; a finished flow with null info
     * is dropped. Response 7 adds the already-owned message, otherwise the message is null;
     * success requires a result that is non-null and successful.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener()
            {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info)
                {
                    if (mIapListener != null && info != null) {
                        String resultMessage = null;
                        if (result != null && result.getResponse() == 7) {
                            resultMessage = mContext.getResources().getString(R.string.iap_already_owned);
                        }
                        mIapListener.onPurchased(info.getSku(), (result != null && result.isSuccess()),
                                resultMessage);
                    }
                }
            };

    public IapUtilImpl(Activity context)
    {
        super(context);
    }

    /**
     * Checks and stores ownership once setup succeeds, and keeps the helper connected afterwards.
     */
    @Override
    public void startSetup()
    {
        BillingUtils.getInstance(mContext).startSetup(false, true);
    }

    @Override
    public void startSetup(final IapSeuptListener listener)
    {
        // The listener hears about setup only when BillingUtils actually starts one; if the helper
        // is already connected, no callback fires.
        BillingUtils.getInstance(mContext).startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                listener.onSetupFinished(result.isSuccess());
            }
        });
    }

    @Override
    public void startDetails()
    {
        new GetSkuDetailsTask().execute();
    }

    @Override
    public void dispose()
    {
        BillingUtils.getInstance(mContext).disposeHelper();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return BillingUtils.getInstance(mContext).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean startPurchase(String sku)
    {
        // mContext is the Activity given at construction, so the purchase flow is launched from
        // it.
        return BillingUtils.getInstance(mContext)
                .startPurchase(mContext, sku, "inapp", mPurchaseFinishedListener);
    }

    @Override
    public boolean hasPurchased(String sku)
    {
        return BillingUtils.getInstance(mContext).hasPurchased(sku);
    }

    @Override
    public boolean ownsProFeatures()
    {
        return BillingUtils.getInstance(mContext).ownsProFeatures();
    }

    @Override
    public boolean ownsNoAds()
    {
        return BillingUtils.getInstance(mContext).ownsNoAds();
    }

    /**
     * Waits one second and then fetches details; any exception, or a null list, ends the task with
     * nothing reported.
     */
    class GetSkuDetailsTask extends AsyncTask<String, Void, Object>
    {
        @Override
        protected Object doInBackground(String... params)
        {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            try {
                return BillingUtils.getInstance(mContext).getAllSkuDetails();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o)
        {
            if (o == null) {
                return;
            }
            try {
                //noinspection unchecked
                List<SkuDetails> skuDetailsList = (List<SkuDetails>) o;
                // Each product is reported separately; an empty list reports nothing.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        // Strips a " (app name)" or " (pro app name)" part from store titles: with
                        // app_name X, "Remove ads (X)" becomes "Remove ads".
                        String title = skuDetails.getTitle()
                                .replace(" (" + mContext.getResources().getString(R.string.app_name) + ")", "")
                                .replace(" (" + mContext.getResources().getString(R.string.app_name_pro) + ")", "");
                        if (mIapListener != null) {
                            mIapListener.onDetailsLoaded(sku, title, price);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
