// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for HealthDataObserver: told on its handler (else the main looper) when records of its data type change. */
public abstract class HealthDataObserver {
    private static final List<Object[]> OBSERVERS = new ArrayList<>();

    private final Handler handler;

    public HealthDataObserver(Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public abstract void onChange(String dataTypeName);

    /**
     * The store argument is ignored: observers go into one static list shared by all stores, while
     * the SDK registers an observer with the given store.
     */
    public static void addObserver(HealthDataStore store, String dataTypeName, HealthDataObserver observer) {
        synchronized (OBSERVERS) {
            OBSERVERS.add(new Object[]{dataTypeName, observer});
        }
    }

    public static void removeObserver(HealthDataStore store, HealthDataObserver observer) {
        synchronized (OBSERVERS) {
            for (int i = OBSERVERS.size() - 1; i >= 0; i--) {
                if (OBSERVERS.get(i)[1] == observer) OBSERVERS.remove(i);
            }
        }
    }

    static void clear() {
        synchronized (OBSERVERS) {
            OBSERVERS.clear();
        }
    }

    static void notifyChange(final String dataTypeName) {
        synchronized (OBSERVERS) {
            for (Object[] entry : OBSERVERS) {
                if (!dataTypeName.equals(entry[0])) continue;
                final HealthDataObserver observer = (HealthDataObserver) entry[1];
                observer.handler.post(() -> observer.onChange(dataTypeName));
            }
        }
    }
}
