// Stand-in for Google Mobile Ads SDK (AdMob; ad service, not to be had here): loads no ad.
package com.google.android.gms.ads;

/** Stand-in for FullScreenContentCallback; every method does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {}
}
