/*
 * Static converters that turn legacy sentinel values into null, so missing columns stay missing;
 * each one returns the value boxed when it is real.
 */
package com.zalrano.hydrocoach.share.data;

import android.text.TextUtils;

/**
 * Reads the legacy (v1-v3) database's values as the cloud database keeps them: a column without a
 * value (-1 for numbers, 0 for times, coordinates and SQL NULLs, an empty text) becomes null.
 */
public final class IconNameMapper {

    private IconNameMapper() {
    }

    public static Integer toNullableInt(int value) {
        // Only -1 counts as missing; any other negative value passes through.
        return value == -1 ? null : value;
    }

    /** A negative amount or count is no value. */
    public static Long toNullableLong(Long value) {
        // Zero is kept as a real value.
        return value == null || value < 0 ? null : value;
    }

    public static String toNullableString(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    /** A time at or before 1970 (0, or the legacy "not set" -5364666000000) is no value. */
    public static Long toNullableTimestamp(long millis) {
        return millis <= 0 ? null : millis;
    }

    /** A temperature no weather gives (below -100 °C or above 100 °C) is no value. */
    public static Integer toNullableTemperature(int celsius) {
        // Both bounds are inclusive, so -100 and 100 stay.
        return celsius < -100 || celsius > 100 ? null : celsius;
    }

    public static Double toNullableDouble(double value) {
        // Both 0.0 and -0.0 become null; NaN is not equal to 0 and stays.
        return value == 0 ? null : value;
    }
}
