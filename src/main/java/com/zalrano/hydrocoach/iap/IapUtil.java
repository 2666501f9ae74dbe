/*
 * Defines the in-app purchase API the app uses: setup, loading product details, purchasing and
 * ownership checks. Results come back through IapListener callbacks. getInstance lazily creates
 * one shared IapUtilImpl, and that implementation reads the listener set here when details load or
 * a purchase finishes.
 */
package com.zalrano.hydrocoach.iap;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.hydrocoach.iap.impl.IapUtilImpl;

public abstract class IapUtil
{
    /**
     * Created on the first getInstance call and then kept; later calls return it and ignore the
     * Activity they pass.
     */
    private static IapUtilImpl sInstance = null;
    public final Activity mContext;
    public IapListener mIapListener;

    public interface IapListener
    {
        void onDetailsLoaded(String sku, String title, String price);

        void onPurchased(String sku, boolean success, String message);
    }

    public interface IapSeuptListener
    {
        void onSetupFinished(boolean success);
    }

    public static IapUtilImpl getInstance(Activity context)
    {
        if (sInstance == null) {
            sInstance = new IapUtilImpl(context);
        }
        return sInstance;
    }

    public IapUtil(Activity context)
    {
        mContext = context;
    }

    public void setIapListener(IapListener listener)
    {
        mIapListener = listener;
    }

    public abstract void startSetup();

    public abstract void startSetup(IapSeuptListener listener);

    public abstract void startDetails();

    public abstract void dispose();

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean startPurchase(String sku);

    public abstract boolean hasPurchased(String sku);

    public abstract boolean ownsProFeatures();

    public abstract boolean ownsNoAds();
}
