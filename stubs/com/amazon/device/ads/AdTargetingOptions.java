// Stand-in for Amazon Mobile Ads (com.amazon.device.ads, not served): ad targeting, kept by nothing.
package com.amazon.device.ads;

public class AdTargetingOptions {

    public AdTargetingOptions enableGeoLocation(boolean enabled) {
        return this;
    }
}
