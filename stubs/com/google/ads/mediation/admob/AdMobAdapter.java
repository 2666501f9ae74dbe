// Stand-in for the AdMob mediation adapter class of Google Mobile Ads SDK (ad service, not to be had here).
package com.google.ads.mediation.admob;

/** Stand-in for AdMobAdapter: only its class (the key of AdRequest network extras) is used. */
public final class AdMobAdapter {}
