// Stand-in for Firebase Crash Reporting (the crash reporting service, retired and not to be had here): keeps nothing, writes to the debug log.
package com.google.firebase.crash;

import android.util.Log;

/** Stand-in for FirebaseCrash: log lines and reports go only to the log (tag FirebaseCrash). */
public final class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {}

    /** A line kept with the next report. */
    public static void log(String message) {
        // Nothing is kept for a later report; the line only reaches the debug log.
        Log.d(TAG, String.valueOf(message));
    }

    /** A line kept with the next report and written to logcat. */
    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    /** A caught error sent as a non-fatal report. */
    public static void report(Throwable throwable) {
        Log.w(TAG, "non-fatal report", throwable);
    }
}
