/*
 * Static logging helpers. The makeLogTag overloads, tagFor and getTag all pass a class's simple
 * name into ValueUtils.makeLogTag, and the LOG* methods hand tag and message straight to
 * android.util.Log at the matching level.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.util.Log;

import util.ValueUtils;

/**
 * Log tags ("hc_" and the class name, at most 23 characters) and the leveled log calls of the older screens.
 */
public class LogUtils {

    public static String makeLogTag(String name) {
        return ValueUtils.makeLogTag(name);
    }

    /**
     * Only the simple name is used, so classes with the same name in different packages share a
     * tag.
     */
    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static String tagFor(Class<?> cls) {
        return makeLogTag(cls);
    }

    public static String getTag(Class<?> cls) {
        return makeLogTag(cls);
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    /**
     * An error with the failing call's own message (the context is the caller's; nothing is sent anywhere).
     */
    public static void LOGE(Context context, String tag, String message, String errorMessage, Throwable cause) {
        // The two messages are joined with a colon, so "sync failed" and "timeout" are logged as
        // "sync failed: timeout".
        Log.e(tag, message + ": " + errorMessage, cause);
    }
}
