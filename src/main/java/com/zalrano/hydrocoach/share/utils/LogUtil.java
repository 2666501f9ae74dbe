package com.zalrano.hydrocoach.share.utils;

/**
 * Log lines of the older shared code, through share.utils.Logger (debug and error lines under a
 * class's tag).
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static String makeLogTag(Class<?> cls) {
        return Logger.makeLogTag(cls);
    }

    public static void logDebug(String tag, String message) {
        Logger.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Logger.e(tag, message);
    }
}
