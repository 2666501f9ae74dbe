/*
 * Keeps one start time per trace name in a static map; every method holds the class lock, so
 * threads cannot interleave map updates.
 */
package com.zalrano.hydrocoach.analytics;

import android.os.SystemClock;

import com.zalrano.hydrocoach.share.utils.Logger;

import java.util.HashMap;

/**
 * Timed traces of long work (the V4 migration): a trace started by name is logged with its duration
 * when it completes; ended without completing, it is dropped.
 */
public final class Analytics {
    private static final String TAG = Logger.makeLogTag(Analytics.class);
    /**
     * An entry stays until its name is completed or ended.
     */
    private static final HashMap<String, Long> traces = new HashMap<>();

    private Analytics() {
    }

    public static synchronized void startTrace(String name) {
        // Starting a name already running overwrites its start time, restarting the clock.
        traces.put(name, SystemClock.elapsedRealtime());
    }

    public static synchronized void completeTrace(String name) {
        // remove both reads and clears the entry, so a second completion logs nothing; a start at
        // 1000 ms completed at 1250 ms logs 250 ms.
        Long startedAt = traces.remove(name);
        if (startedAt != null) {
            Logger.d(TAG, name + " completed in " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        }
    }

    public static synchronized void endTrace(String name) {
        traces.remove(name);
    }
}
