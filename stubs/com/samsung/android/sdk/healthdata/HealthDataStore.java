// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for HealthDataStore: connectService reports onConnected when a test made Samsung Health
 * present (setPlatformInstalledForTests(true)), else onConnectionFailed(PLATFORM_NOT_INSTALLED).
 */
public class HealthDataStore {
    private static boolean platformInstalled;

    private final Context context;
    private final ConnectionListener listener;
    private boolean connected;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void connectService() {
        final boolean ok;
        synchronized (HealthDataStore.class) {
            ok = platformInstalled;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                connected = true;
                if (listener != null) listener.onConnected();
            } else if (listener != null) {
                listener.onConnectionFailed(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED));
            }
        });
    }

    public void disconnectService() {
        if (connected) {
            connected = false;
            if (listener != null) listener.onDisconnected();
        }
    }

    boolean isConnected() {
        return connected;
    }

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    /** Whether a test made Samsung Health present (the tracker stand-in, shealth.Shealth, asks too). */
    public static synchronized boolean isPlatformInstalled() {
        return platformInstalled;
    }

    /** TEST ONLY: whether Samsung Health is installed and usable on the device. */
    public static synchronized void setPlatformInstalledForTests(boolean installed) {
        platformInstalled = installed;
    }

    /** TEST ONLY: not installed, no permissions, no data. */
    public static void resetForTests() {
        synchronized (HealthDataStore.class) {
            platformInstalled = false;
        }
        HealthPermissionManager.setPermissionsGrantedForTests(false);
        HealthDataResolver.clear();
    }
}
