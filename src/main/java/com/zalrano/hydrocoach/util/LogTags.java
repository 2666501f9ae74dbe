/*
 * Thin static wrappers. Every tag method ends in LogUtils.makeLogTag with a name or a class, and
 * the three log methods all write the message and throwable at error level.
 */
package com.zalrano.hydrocoach.util;

import android.util.Log;

/**
 * Log tags under the names the older screens and services use, and their warning and error logs.
 */
public class LogTags {

    /**
     * tagFor, forClass and makeTag are further names for these two methods.
     */
    public static String makeLogTag(String name) {
        return LogUtils.makeLogTag(name);
    }

    public static String makeLogTag(Class<?> cls) {
        return LogUtils.makeLogTag(cls);
    }

    public static String tagFor(String name) {
        return makeLogTag(name);
    }

    public static String tagFor(Class<?> cls) {
        return makeLogTag(cls);
    }

    public static String forClass(Class<?> cls) {
        return makeLogTag(cls);
    }

    public static String makeTag(Class<?> cls) {
        return makeLogTag(cls);
    }

    public static void log(String tag, String message, Throwable cause) {
        // Log.e prints the throwable's stack trace after the message.
        Log.e(tag, message, cause);
    }

    public static void logError(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void logException(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
