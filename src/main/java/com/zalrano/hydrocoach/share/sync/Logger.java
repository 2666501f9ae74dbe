package com.zalrano.hydrocoach.share.sync;

import android.util.Log;

/**
 * Log lines of the watch app and its shared code.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
