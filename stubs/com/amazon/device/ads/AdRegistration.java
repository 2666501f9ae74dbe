// Stand-in for Amazon Mobile Ads (com.amazon.device.ads, not served): an ad service, so it registers nothing and
// its ads load nothing (the listener hears a "no fill" error).
package com.amazon.device.ads;

public class AdRegistration {

    public static void setAppKey(String appKey) {
    }
}
