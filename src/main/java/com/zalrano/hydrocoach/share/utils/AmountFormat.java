/*
 * Formats micro-millilitre amounts as text in the unit type chosen at construction. formatValue
 * converts with UnitConverter and renders with a fresh NumberFormat in the default locale, and
 * format appends getUnit's label. The grouping flag is the only mutable state; forUnit and of are
 * plain aliases of the constructor.
 */
package com.zalrano.hydrocoach.share.utils;

import java.text.NumberFormat;

import units.UnitConverter;
import units.UnitType;

/**
 * Amounts (micro-millilitres) as text in a unit (1 metric, 2 US) for the first Firebase version's
 * screens, as the app's units.AmountFormatter gives them: whole millilitres ("250 ml") or fluid
 * ounces with at most one decimal ("8.5 oz").
 */
public class AmountFormat {
    private final UnitType unitType;
    private boolean grouping = true;

    public AmountFormat(int unitTypeId) {
        this.unitType = UnitType.fromValue(unitTypeId);
    }

    public static AmountFormat forUnit(int unitTypeId) {
        return new AmountFormat(unitTypeId);
    }

    public static AmountFormat of(int unitTypeId) {
        return new AmountFormat(unitTypeId);
    }

    /** Without grouping, large numbers have no thousands separator ("1250"). */
    public AmountFormat withGrouping(boolean grouping) {
        // Changes and returns this same instance rather than a copy, so a formatter shared between
        // callers changes for all of them.
        this.grouping = grouping;
        return this;
    }

    /** The amount with its unit. */
    public String format(long amount) {
        return formatValue(amount) + " " + getUnit();
    }

    /** The amount's number in the unit. */
    public String formatValue(long amount) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // NumberFormat rounds half-even and shows no trailing zeros, so 8.25 oz reads "8.2" and
        // 8.0 reads "8".
        numberFormat.setMaximumFractionDigits(unitType == UnitType.US ? 1 : 0);
        numberFormat.setGroupingUsed(grouping);
        return numberFormat.format(unitType == UnitType.US ? UnitConverter.toUsFluidOunces(amount) : UnitConverter.toMetric(amount));
    }

    public String getUnit() {
        // unitType.value indexes unitLabels, so the array needs an entry at every unit type's
        // value.
        return UnitConverter.unitLabels[unitType.value];
    }
}
