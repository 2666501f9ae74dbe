/*
 * AdMob version of the ad helper. loadBanner inflates an AdView into the stub and loads it.
 * showInterstitial creates an interstitial and shows it as soon as it loads, reporting an
 * analytics event and notifying the listener. The static request and interstitial factories are
 * also used by the Amazon subclass as its fallback.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.zalrano.hydrocoach.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdUtilsAdmob extends AdUtils {

    /**
     * Stays null until the stub inflates, which is why every lifecycle hook checks it first.
     */
    AdView mAdView = null;
    InterstitialAd mInterstitialAd;

    public AdUtilsAdmob(Activity context, View view, boolean showInterstitial, String displayLocation) {
        super(context, view, showInterstitial, displayLocation);
    }

    @Override
    protected void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void showInterstitial() {
        // Each call creates a new interstitial and replaces the previous reference, which is the
        // one the load callback reads.
        mInterstitialAd = createInterstitial(mContext);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown at once on load; the event records mDisplayLocation so the
                // analytics report shows which screen triggered it.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();

                    GoogleAnalyticsUtils.getInstance(mContext).reportEvent("Ads", "Interstitial shown", mDisplayLocation, null);
                    if (mAdUtilsListener != null) {
                        mAdUtilsListener.onInterstitialShown();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                if (mAdUtilsListener != null) {
                    mAdUtilsListener.onInterstitialClosed();
                }
            }
        });
        // Loading starts only after the listener is set, so the load callback cannot be missed.
        mInterstitialAd.loadAd(getNewAdRequest());
    }

    @Override
    public void loadBanner() {
        mViewStub.setLayoutResource(R.layout.admob_banner);
        // The listener must be set before inflate, because ViewStub.inflate calls it right away
        // with the inflated view.
        mViewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                mAdView = (AdView) inflated;
                mAdView.loadAd(getNewAdRequest());
            }
        });
        // A ViewStub can inflate only once, so loadBanner may run only once per instance.
        mViewStub.inflate();
    }

    public static AdRequest getNewAdRequest() {
        // Every request lists the same fixed test device ids, so those devices get test ads.
        return new AdRequest.Builder()
                .addTestDevice("83372F0EB147240C9C9E5BFD089FDF89")
                .addTestDevice("722E2C01DF4D898B9B232C040C35890E")
                .addTestDevice("7E23D7528EAB80CEFA907A3A8412706D")
                .addTestDevice("2A08A17E423EEAF925EC899CB27E83A6")
                .addTestDevice("68D3B2D7F287AF8AD8CB7192773D1649")
                .addTestDevice("775EE8496E81C7D1DA5513F1E8F7731D")
                .build();
    }

    public static InterstitialAd createInterstitial(Context context) {
        InterstitialAd adView = new InterstitialAd(context);
        // The interstitial's ad unit id comes from a string resource, so each build variant can
        // supply its own.
        adView.setAdUnitId(context.getResources().getString(R.string.banner_ad_launch_drinkreminderdialog));
        return adView;
    }

}
