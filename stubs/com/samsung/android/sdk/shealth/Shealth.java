// Stand-in for the Samsung Health tracker SDK's entry point (com.samsung.android.sdk.shealth; device SDK,
// vendor-distributed, not to be had here): initializing works while a test made Samsung Health present
// (healthdata.HealthDataStore.setPlatformInstalledForTests), else it fails as on a device without it.
package com.samsung.android.sdk.shealth;

import android.content.Context;

import com.samsung.android.sdk.healthdata.HealthDataStore;

public class Shealth {

    public void initialize(Context context) {
        if (!HealthDataStore.isPlatformInstalled()) {
            // An IllegalStateException here, while the SDK reports an unsupported device with its
            // own SsdkUnsupportedException.
            throw new IllegalStateException("Samsung Health is not installed");
        }
    }
}
