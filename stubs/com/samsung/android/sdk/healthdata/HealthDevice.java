// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

/** Stand-in for HealthDevice. */
public class HealthDevice {
    private final String uuid;

    HealthDevice(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getManufacturer() {
        // Fixed value in this stub; the SDK's HealthDevice reports the manufacturer of the actual
        // device.
        return "local";
    }

    public String getModel() {
        return "local";
    }

    public String getCustomName() {
        return "This device";
    }
}
