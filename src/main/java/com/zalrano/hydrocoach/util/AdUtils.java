/*
 * Base for banner and interstitial ads: it picks an ad network by build flavor and gates every
 * lifecycle call on the account's no-ads preference. getInstance returns the Amazon subclass for
 * flavors whose name contains "amazon" and the AdMob subclass for all others. The owning activity
 * forwards its lifecycle to onCreate, onResume, onPause and onDestroy, which call the subclass
 * hooks only while ads are enabled. onCreate fills the R.id.viewStub stub in the given view with a
 * banner and can also show an interstitial.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.zalrano.hydrocoach.BuildConfig;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;

public abstract class AdUtils {

    protected final String mDisplayLocation;

    protected final Activity mContext;

    protected final ViewStub mViewStub;
    protected AdUtilsListener mAdUtilsListener;

    protected boolean mShowInterstitial = true;
    protected boolean mShowAds = true;

    public AdUtils(Activity context, View view, boolean showInterstitial, String displayLocation) {
        mContext = context;
        // Read once here, so changing the no-ads preference later does not affect an instance that
        // already exists.
        mShowAds = !AccountPreferences.getInstance(mContext).getNoAds();
        mShowInterstitial = showInterstitial;
        mDisplayLocation = displayLocation;
        // The stub is looked up once in the passed view and is expected to exist there; the
        // subclasses inflate their banner layout into it.
        mViewStub = (ViewStub) view.findViewById(R.id.viewStub);
    }

    public static AdUtils getInstance(final Activity context, View view,
                                      boolean showInterstitial, String displayLocation) {
        if (BuildConfig.FLAVOR.contains("amazon")) {
            return new AdUtilsAmazon(context, view, showInterstitial, displayLocation);
        } else {
            return new AdUtilsAdmob(context, view, showInterstitial, displayLocation);
        }
    }

    abstract protected void resume();
    abstract protected void pause();
    abstract protected void destroy();

    abstract public void showInterstitial();
    abstract protected void loadBanner();

    public void onCreate() {
        if (mShowAds) {
            this.loadBanner();

            if (mShowInterstitial) {
                this.showInterstitial();
            }
        }
    }

    public void onResume() {
        if (mShowAds) {
            this.resume();
        }
    }

    public void onPause() {
        if (mShowAds) {
            this.pause();
        }
    }

    public void onDestroy() {
        if (mShowAds) {
            this.destroy();
        }
    }

    public void setAdListener(AdUtilsListener adListener) {
        mAdUtilsListener = adListener;
    }

    public static void register() {
        // Registration covers both the amazon and samsung flavors, but getInstance picks the
        // Amazon subclass only for amazon, so a samsung build registers the key and still uses
        // AdMob ads.
        if (BuildConfig.FLAVOR.contains("amazon")  || BuildConfig.FLAVOR.contains("samsung")) {
            AdUtilsAmazon.register();
        }
    }

    public interface AdUtilsListener {

        /**
         * Called after an interstitial has been shown.
         */
        void onInterstitialShown();

        /**
         * Called when an interstitial has been closed.
         */
        void onInterstitialClosed();
    }

}
