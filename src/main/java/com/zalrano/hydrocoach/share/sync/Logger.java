/*
 * Forwards volume formatting and the locale-to-unit lookup to UnitUtils, and writes debug and
 * error lines through android.util.Log. formatAmount and localeToId are plain aliases of
 * formatVolume and unitForLocale, and nothing is cached.
 */
package com.zalrano.hydrocoach.share.sync;

import android.util.Log;

import com.zalrano.hydrocoach.util.UnitUtils;

import java.util.Locale;

/**
 * Log lines of the watch app and its shared code, and the units and amounts the older phone screens show.
 */
public class Logger {

    /**
     * These fields hold the same array objects as UnitUtils, so an element written through either
     * name is seen through both.
     */
    public static final String[] metricLengthUnits = UnitUtils.METRIC_LENGTH_SYMBOLS;
    public static final String[] imperialLengthUnits = UnitUtils.US_LENGTH_SYMBOLS;
    public static final String[] metricVolumeUnits = UnitUtils.METRIC_VOLUME_SYMBOLS;

    /** An amount (ml) in the given unit type, with its unit. */
    public static String formatVolume(int ml, int unitTypeId) {
        return UnitUtils.getRoundedLocalizedVolumeString(ml, unitTypeId);
    }

    public static String formatAmount(int ml, int unitTypeId) {
        return formatVolume(ml, unitTypeId);
    }

    /** The unit type a locale uses (1 metric, 2 US). */
    public static int unitForLocale(Locale locale) {
        return UnitUtils.getDefaultUnitFromLocale(locale);
    }

    public static int localeToId(Locale locale) {
        return unitForLocale(locale);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
