// Stand-in for Amazon Mobile Ads (com.amazon.device.ads, not served): the properties of a loaded ad.
package com.amazon.device.ads;

public class AdProperties {
}
