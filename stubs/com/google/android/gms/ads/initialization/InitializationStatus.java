// Stand-in for Google Mobile Ads SDK (AdMob; ad service, not to be had here): loads no ad.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

/** Stand-in for InitializationStatus: no mediation adapters. */
public class InitializationStatus {
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
