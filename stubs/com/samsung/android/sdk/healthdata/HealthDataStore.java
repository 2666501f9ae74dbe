// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Stand-in for HealthDataStore: connectService reports onConnected when a test made Samsung Health
 * present (setPlatformInstalledForTests(true)), else onConnectionFailed(PLATFORM_NOT_INSTALLED). A caller that binds
 * Samsung Health's data service itself (PLATFORM_PACKAGE, getServiceConnection) hears the same through the listener;
 * an error code sent to getHandler() reaches the listener as onConnectionFailed.
 */
public class HealthDataStore {
    private static boolean platformInstalled;

    private final Context context;
    private final ConnectionListener listener;
    private boolean connected;
    private boolean bound;

    /** Samsung Health's package, whose data service a store binds. */
    public static final String PLATFORM_PACKAGE = "com.sec.android.app.shealth";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    /** Where the store's binding stands (STATE_*). */
    public int state = STATE_DISCONNECTED;

    private final Handler handler;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            if (isPlatformInstalled()) {
                connected = true;
                if (listener != null) listener.onConnected();
            } else {
                handler.sendEmptyMessage(HealthConnectionErrorResult.CONNECTION_FAILURE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            disconnectService();
        }
    };

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper(), msg -> {
            state = STATE_DISCONNECTED;
            if (listener != null) listener.onConnectionFailed(new HealthConnectionErrorResult(msg.what));
            return true;
        });
    }

    /**
     * No service is bound here and state is left as it was: the outcome is simply posted to the
     * main looper, while the SDK binds Samsung Health's service and reports once it answers.
     */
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
        if (bound) {
            bound = false;
            context.unbindService(serviceConnection);
        }
        state = STATE_DISCONNECTED;
        if (connected) {
            connected = false;
            if (listener != null) listener.onDisconnected();
        }
    }

    boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    /** Takes an error code (HealthConnectionErrorResult) as a message's what and reports it to the listener. */
    public Handler getHandler() {
        return handler;
    }

    /** The binding to Samsung Health's data service: connected while a test made Samsung Health present. */
    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    /** Whether the installed Samsung Health is the vendor's: only the one a test made present counts here. */
    public static boolean isValidSignature(Signature[] signatures) {
        return isPlatformInstalled();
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
        HealthDataService.initialized = false;
        HealthDataObserver.clear();
        HealthPermissionManager.setPermissionsGrantedForTests(false);
        HealthDataResolver.clear();
    }
}
