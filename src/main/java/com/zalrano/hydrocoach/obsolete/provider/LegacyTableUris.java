/*
 * Gives the V4 migration its own names for the legacy tables. Each constant is the same Uri as the
 * matching HydrocoachContract entry, so both always point at the same table. The class and its
 * nested classes hold only constants. The weather table also builds a per-day Uri from a time in
 * milliseconds.
 */
package com.zalrano.hydrocoach.obsolete.provider;

import android.net.Uri;

import com.zalrano.hydrocoach.provider.HydrocoachContract;

/**
 * The tables of the legacy (v1-v3) content provider as the V4 migration reads them, at the
 * provider's addresses (provider.HydrocoachContract).
 */
public final class LegacyTableUris {

    /**
     * The private constructor means the class is never instantiated, only its constants read.
     */
    private LegacyTableUris() {
    }

    public static final class DrinkLogsTable {
        public static final Uri CONTENT_URI = HydrocoachContract.DrinkLogs.CONTENT_URI;
    }

    public static final class CupSizesTable {
        public static final Uri CONTENT_URI = HydrocoachContract.CupSizes.CONTENT_URI;
    }

    /** The daily targets (target_amounts) with their parts. */
    public static final class DailyTargetsTable {
        public static final Uri CONTENT_URI = HydrocoachContract.TargetAmounts.CONTENT_URI;
    }

    public static final class WeightsTable {
        public static final Uri CONTENT_URI = HydrocoachContract.Weights.CONTENT_URI;
    }

    public static final class LifestylesTable {
        public static final Uri CONTENT_URI = HydrocoachContract.Lifestyles.CONTENT_URI;
    }

    public static final class WeatherTable {
        public static final Uri CONTENT_URI = HydrocoachContract.Weather.CONTENT_URI;

        /** The weather rows of the day the time falls on. */
        public static Uri contentUriFor(long millis) {
            // Delegates to the contract, so any time within a day yields that same day's Uri.
            return HydrocoachContract.Weather.buildWeatherDayUri(millis);
        }
    }
}
