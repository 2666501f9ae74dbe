// Stand-in for com.google.android.gms.wearable.PutDataRequest (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

public class PutDataRequest {

    public static final String WEAR_URI_SCHEME = "wear";

    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    /** Delivery is at once here anyway. */
    public PutDataRequest setUrgent() {
        return this;
    }
}
