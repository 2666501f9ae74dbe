// Stand-in for Google Mobile Ads SDK (AdMob; ad service, not to be had here): loads no ad.
package com.google.android.gms.ads.initialization;

/** Stand-in for OnInitializationCompleteListener. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
