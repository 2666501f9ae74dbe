// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

/** Stand-in for HealthDeviceManager: the local device only. */
public class HealthDeviceManager {
    private static final HealthDevice LOCAL = new HealthDevice("local-device-0000");

    public HealthDeviceManager(HealthDataStore store) {}

    public HealthDevice getLocalDevice() {
        // Always the same fixed device in this stub, whatever store was given, while the SDK asks
        // the connected store for the local device.
        return LOCAL;
    }
}
