/*
 * Static entry points that forward throwables and messages to logging.ErrorLogger, plus a
 * priority-tagged line to the Android log.
 */
package com.zalrano.hydrocoach.util;

import android.util.Log;

import logging.ErrorLogger;

/**
 * Error reports of the first Firebase version and the legacy provider: errors the app survives go
 * to the app's non-fatal report (logging.ErrorLogger, kept in the log).
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        // report and logException do the same.
        ErrorLogger.logException(throwable);
    }

    public static void logException(Throwable throwable) {
        ErrorLogger.logException(throwable);
    }

    /** A message that goes with the next error report. */
    public static void log(String message) {
        ErrorLogger.log(message);
    }

    /** A message with its log priority (android.util.Log.ERROR, ...) and tag. */
    public static void log(int priority, String tag, String message) {
        // String.valueOf writes a null message as the text null instead of passing null to
        // Log.println.
        Log.println(priority, tag, String.valueOf(message));
    }
}
