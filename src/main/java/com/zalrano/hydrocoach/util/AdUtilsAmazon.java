/*
 * Amazon version of the ad helper that falls back to AdMob. The banner and interstitial load
 * through the Amazon SDK, and a shared AmazonAdListener swaps in an AdMob interstitial or banner
 * when the matching Amazon ad fails to load. The listener tells the two apart by comparing the
 * callback's Ad with the stored interstitial and banner fields, so those fields are assigned
 * before loading starts. resume and pause reach only the AdMob fallback banner, while destroy
 * tears down whichever banners exist.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.zalrano.hydrocoach.BuildConfig;
import com.zalrano.hydrocoach.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class AdUtilsAmazon extends AdUtils{

    AdLayout mAdViewAmazon;
    /**
     * Set only by the banner fallback in AmazonAdListener, so it is null while the Amazon banner
     * is working.
     */
    AdView mAdViewAdmob = null;
    com.amazon.device.ads.InterstitialAd mInterstitialAd;
    com.google.android.gms.ads.InterstitialAd mInterstitialAdAdmob;

    public AdUtilsAmazon(Activity context, View view, boolean showInterstitial, String displayLocation) {
        super(context, view, showInterstitial, displayLocation);
        // The app key is registered before any Amazon ad loads, and only when ads are enabled.
        if (mShowAds) {
            AdUtilsAmazon.register();
        }
    }

    @Override
    protected void resume() {
        if (mAdViewAdmob != null) {
            mAdViewAdmob.resume();
        }
    }

    @Override
    protected void pause() {
        if (mAdViewAdmob != null) {
            mAdViewAdmob.pause();
        }
    }

    @Override
    protected void destroy() {
        if (mAdViewAmazon != null) {
            mAdViewAmazon.destroy();
        }
        if (mAdViewAdmob != null) {
            mAdViewAdmob.destroy();
        }
    }

    @Override
    public void showInterstitial() {
        mInterstitialAd = new com.amazon.device.ads.InterstitialAd(mContext);
        // The listener is set before loading so that both success and failure reach it; it finds
        // this ad through mInterstitialAd.
        mInterstitialAd.setListener(new AmazonAdListener(this));
        mInterstitialAd.loadAd(getTargetingOptions());
    }

    @Override
    protected void loadBanner() {
        mViewStub.setLayoutResource(R.layout.admob_banner_amazon);
        mViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mAdViewAmazon = (AdLayout) inflated;
                // Banner and interstitial share the listener class; the banner is told apart by
                // matching mAdViewAmazon, which is set just above.
                mAdViewAmazon.setListener(new AmazonAdListener(AdUtilsAmazon.this));
                mAdViewAmazon.loadAd(getTargetingOptions());
            }
        });
        mViewStub.inflate();
    }

    final AdTargetingOptions getTargetingOptions() {
        AdTargetingOptions targetingOptions = new AdTargetingOptions();
        // Geolocation targeting is enabled only for flavors whose name contains "amazon"; every
        // other flavor gets default options.
        if (BuildConfig.FLAVOR.contains("amazon")) {
            targetingOptions.enableGeoLocation(true);
        }
        return targetingOptions;
    }

    public static void register() {
        AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
    }

    static class AmazonAdListener extends DefaultAdListener {

        /**
         * A back-reference through which the callbacks read and replace the ad fields of the
         * helper.
         */
        final AdUtilsAmazon adUtils;

        AmazonAdListener(AdUtilsAmazon adUtils) {
            this.adUtils = adUtils;
        }

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            // Banner loads also arrive here and need no action; only the stored interstitial is
            // shown and reported.
            if (ad == adUtils.mInterstitialAd) {
                adUtils.mInterstitialAd.showAd();
                GoogleAnalyticsUtils.getInstance(adUtils.mContext).reportEvent("Ads", "Amazon Interstitial shown", adUtils.mDisplayLocation, null);
                if (adUtils.mAdUtilsListener != null) {
                    adUtils.mAdUtilsListener.onInterstitialShown();
                }
            }
        }

        @Override
        public void onAdFailedToLoad(Ad view, AdError error) {
            // fall back to AdMob if the Amazon ad fails to load
            if (view == adUtils.mInterstitialAd ) {
                // display the error cause
                LogUtils.LOGE("Amazon", "onAdFailedToLoad() - Interstital - Code: " + error.getCode() + " message: " + error.getMessage());
                // The fallback mirrors AdUtilsAdmob.showInterstitial but is kept in
                // mInterstitialAdAdmob, so closing it is reported through AdMob's onAdClosed.
                adUtils.mInterstitialAdAdmob = AdUtilsAdmob.createInterstitial(adUtils.mContext);
                adUtils.mInterstitialAdAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (adUtils.mInterstitialAdAdmob.isLoaded()) {
                            adUtils.mInterstitialAdAdmob.show();
                            GoogleAnalyticsUtils.getInstance(adUtils.mContext).reportEvent("Ads", "Interstitial shown", adUtils.mDisplayLocation, null);
                            if (adUtils.mAdUtilsListener != null) {
                                adUtils.mAdUtilsListener.onInterstitialShown();
                            }
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (adUtils.mAdUtilsListener != null) {
                            adUtils.mAdUtilsListener.onInterstitialClosed();
                        }
                    }
                });
                adUtils.mInterstitialAdAdmob.loadAd(AdUtilsAdmob.getNewAdRequest());
            } else if (view == adUtils.mAdViewAmazon) {
                // display the error cause
                LogUtils.LOGE("Amazon", "onAdFailedToLoad() - Banner - Code: " + error.getCode() + " message: " + error.getMessage());
                // The AdMob banner takes the Amazon view's place at the same child index, so its
                // position in the layout is kept; mAdViewAmazon still points to the removed view,
                // which destroy later destroys too.
                if (adUtils.mAdViewAmazon != null) {
                    ViewGroup parentView = (ViewGroup) adUtils.mAdViewAmazon.getParent();
                    int index = parentView.indexOfChild(adUtils.mAdViewAmazon);

                    parentView.removeView(adUtils.mAdViewAmazon);

                    // Inflating with parentView and false gives the banner the parent's layout
                    // params without attaching it, so addView can place it at the saved index.
                    adUtils.mAdViewAdmob = (AdView) adUtils.mContext.getLayoutInflater().inflate(R.layout.admob_banner, parentView, false);

                    parentView.addView(adUtils.mAdViewAdmob, index);
                    adUtils.mAdViewAdmob.loadAd(AdUtilsAdmob.getNewAdRequest());
                }
            }
        }

        /**
         * Sent when an ad is dismissed from showing content and is closing.
         */
        @Override
        public void onAdDismissed(Ad ad) {
            // Reports the Amazon interstitial's closing to the listener, matching
            // onInterstitialClosed on the AdMob path.
            if (adUtils.mAdUtilsListener != null) {
                adUtils.mAdUtilsListener.onInterstitialClosed();
            }
        }

    }

}
