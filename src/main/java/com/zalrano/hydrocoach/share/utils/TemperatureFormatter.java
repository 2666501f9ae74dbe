/*
 * Formats Celsius values through UnitConverter.formatTemperature and, when the unit is not wanted,
 * cuts the text at its first space.
 */
package com.zalrano.hydrocoach.share.utils;

import units.UnitConverter;
import units.UnitType;

/**
 * A temperature (stored in degrees Celsius) in the user's unit, as the app shows it (units.UnitConverter).
 */
public final class TemperatureFormatter {

    private TemperatureFormatter() {
    }

    /** "20 °C" (°F for US units); without the unit, the number only. */
    public static String format(int celsius, int unitTypeId, boolean withUnit) {
        String text = UnitConverter.formatTemperature(celsius, UnitType.fromValue(unitTypeId));
        // Relies on the formatted text containing a space; without one, indexOf gives -1 and
        // substring throws.
        return withUnit ? text : text.substring(0, text.indexOf(' '));
    }
}
