/*
 * Formats millilitre amounts through UnitUtils, either in a given unit type or in the account's
 * default unit, and formats Celsius temperatures for display.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;

/**
 * Amounts (stored in ml) in the user's unit, and temperatures (stored in °C).
 */
public class AmountFormatter {

    public static String format(Context context, int ml, boolean round) {
        // Reads the default unit type from AccountPreferences on every call.
        return UnitUtils.getRoundedLocalizedVolumeString(ml, AccountPreferences.getInstance(context).getDefaultUnitTypeId(), round);
    }

    public static String formatAmount(Context context, int ml, boolean round) {
        // Same as format(Context, int, boolean).
        return format(context, ml, round);
    }

    public static String format(int ml, int unitTypeId, boolean round) {
        return UnitUtils.getRoundedLocalizedVolumeString(ml, unitTypeId, round);
    }

    /** °C for metric, °F otherwise. */
    public static String formatTemperature(int celsius, int unitTypeId) {
        // Unit type 1 keeps Celsius; any other id converts and rounds. For example, 20 °C gives 20
        // * 9 / 5 + 32 = 68, so "68 °F", and 37 °C gives 98.6, rounded to "99 °F".
        return unitTypeId == 1 ? celsius + " °C" : Math.round(celsius * 9f / 5f + 32) + " °F";
    }
}
