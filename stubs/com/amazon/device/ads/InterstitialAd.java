// Stand-in for Amazon Mobile Ads (com.amazon.device.ads, not served): the interstitial; it loads no ad.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean loadAd(AdTargetingOptions options) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, new AdError("NO_FILL", "no fill"));
        }
        return false;
    }

    public boolean showAd() {
        return false;
    }
}
