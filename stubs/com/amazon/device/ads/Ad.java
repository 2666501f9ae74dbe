// Stand-in for Amazon Mobile Ads (com.amazon.device.ads, not served): an ad, banner or interstitial.
package com.amazon.device.ads;

public interface Ad {

    boolean loadAd(AdTargetingOptions options);
}
