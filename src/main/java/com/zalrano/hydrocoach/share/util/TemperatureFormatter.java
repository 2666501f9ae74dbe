/*
 * Converts legacy amounts. TimestampConverter.convert scales whole millilitres by
 * UnitConverter.MICRO_PER_ML, and toUnitAmount passes a stored amount to UnitConverter.convert
 * together with the UnitType matching the id.
 */
package com.zalrano.hydrocoach.share.util;

import units.UnitConverter;
import units.UnitType;

/**
 * The legacy (v1-v3) database's amounts as the cloud database keeps them: the legacy whole
 * millilitres become micro-millilitres (TimestampConverter.convert), shown in the unit's whole
 * steps (toUnitAmount).
 */
public final class TemperatureFormatter {

    private TemperatureFormatter() {
    }

    /** The amount as the legacy unit type (1 metric, 2 US) shows it: whole millilitres or whole US fluid ounces. */
    public static Long toUnitAmount(Long amount, int unitTypeId) {
        // A null amount comes back as null without reaching the converter.
        return amount == null ? null : UnitConverter.convert(UnitType.fromValue(unitTypeId), amount);
    }

    public static final class TimestampConverter {

        private TimestampConverter() {
        }

        /** Legacy whole millilitres as micro-millilitres; a negative ("not set") value stays negative. */
        public static Long convert(long milliliters) {
            // Math.round brings the scaled product to a whole number; zero stays zero.
            return milliliters < 0 ? milliliters : Math.round(milliliters * UnitConverter.MICRO_PER_ML);
        }
    }
}
