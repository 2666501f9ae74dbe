/*
 * Static helper that rewrites forecast icon names with underscores in place of hyphens.
 */
package com.zalrano.hydrocoach.share.data;

/**
 * Helpers for the data the app stores.
 */
public class DataUtils {

    /**
     * A forecast icon name ("partly-cloudy-day") in the app's spelling ("partly_cloudy_day"), whose
     * keywords pick the weather icon.
     */
    public static String mapIconName(String icon) {
        // A null name passes through as null, and every hyphen is replaced, not only the first.
        return icon == null ? null : icon.replace('-', '_');
    }
}
