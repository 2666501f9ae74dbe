// Stand-in for Amazon Mobile Ads (com.amazon.device.ads, not served): the events of an ad.
package com.amazon.device.ads;

public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdDismissed(Ad ad);
}
