// Stand-in for Google Mobile Ads SDK (AdMob; ad service, not to be had here): the older interstitial of the SDK's
// 19.x API; it loads no ad (the listener hears "no fill") and so is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // The listener hears "no fill" inside loadAd itself, where the SDK calls back later.
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "no fill", "com.google.android.gms.ads"));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
