/*
 * Times a service's run and logs the duration once the service is destroyed. The log is tagged
 * with the subclass and labelled with the name given to the constructor.
 */
package com.zalrano.hydrocoach.analytics;

import android.app.Service;
import android.os.SystemClock;

import com.zalrano.hydrocoach.share.utils.Logger;

/**
 * A service whose lifetime is timed: setup() marks its start (the subclass calls it once it is
 * created) and onDestroy logs how long it ran under its name.
 */
public abstract class BasePerfTrackerService extends Service {
    private final String name;
    /**
     * Stays -1 until setup runs, and onDestroy skips the log while it is negative, so a service
     * destroyed before setup logs nothing.
     */
    private long startedAt = -1;

    public BasePerfTrackerService(String name) {
        this.name = name;
    }

    protected void setup() {
        // elapsedRealtime counts from boot, including deep sleep, so the measured duration is not
        // moved by wall-clock changes.
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroy() {
        if (startedAt >= 0) {
            Logger.d(Logger.makeLogTag(getClass()), name + " ran " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        }
        super.onDestroy();
    }
}
