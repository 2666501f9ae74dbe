// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

/** Stand-in for HealthDataService: initializing works while a test made Samsung Health present. */
public class HealthDataService {
    /** Whether the SDK was initialized; a store binds only then. */
    public static boolean initialized;

    public void initialize(Context context) {
        if (!HealthDataStore.isPlatformInstalled()) {
            throw new IllegalStateException("Samsung Health is not installed");
        }
        initialized = true;
    }
}
