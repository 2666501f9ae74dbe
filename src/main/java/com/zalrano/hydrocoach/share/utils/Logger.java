/*
 * Thin static wrappers over android.util.Log with no state. Several names map to the same level: d
 * and log write debug lines, warn writes warnings, and e, error and logError write error lines.
 */
package com.zalrano.hydrocoach.share.utils;

import android.util.Log;

/**
 * Log lines of the first Firebase version and its shared code (debug, warning and error lines
 * under a tag; the tag of a class is its simple name).
 */
public class Logger {

    /**
     * A nested class gets only its own simple name, so two nested classes with the same name share
     * a tag.
     */
    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static String getTag(Class<?> cls) {
        return makeLogTag(cls);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Unlike the other overloads that take a throwable, this one logs the stack trace at debug
     * level, not error level.
     */
    public static void log(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
