/*
 * Each formatter fixes a unit system and a locale when it is built. formatAmountValue converts
 * through UnitConverter and applies the locale's number format. format adds the label, or in
 * compact mode switches large metric amounts to litres. showUnit and compact are plain mutable
 * flags that are read on every call.
 */
package units;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats amounts (micro-millilitres, see UnitConverter) in one unit system: whole millilitres
 * ("1,250 ml") or US fluid ounces with at most one decimal ("8.5 oz").
 */
public final class AmountFormatter {
    public final UnitType unitType;
    /** With false, format gives the bare number (the diary's goal rows and choosers). */
    public boolean showUnit = true;
    /** With true, metric amounts from 1000 ml on are given in litres with one decimal ("1.3 l"; the widgets' pie page). */
    public boolean compact = false;
    private final NumberFormat numberFormat;

    public AmountFormatter(UnitType unitType) {
        this(unitType, Locale.getDefault());
    }

    public AmountFormatter(UnitType unitType, Locale locale) {
        // A null unit type falls back to UnitType.DEFAULT, so the later checks never see null.
        this.unitType = unitType == null ? UnitType.DEFAULT : unitType;
        this.numberFormat = NumberFormat.getNumberInstance(locale);
        // Metric amounts round to whole millilitres and US amounts keep one decimal. For example,
        // 250400000 gives "250", and 8.5 ounces gives "8.5".
        this.numberFormat.setMaximumFractionDigits(this.unitType == UnitType.US ? 1 : 0);
    }

    /** The amount's number in this unit, without the unit label. */
    public String formatAmountValue(long amount) {
        double value = unitType == UnitType.US ? UnitConverter.toUsFluidOunces(amount) : UnitConverter.toMetric(amount);
        return numberFormat.format(value);
    }

    /** The amount with its unit label. */
    public String format(long amount) {
        if (!showUnit) {
            return formatAmountValue(amount);
        }
        if (compact && unitType != UnitType.US && UnitConverter.toMetric(amount) >= 1000.0) {
            // The shared format is cloned so that the one-decimal setting does not carry over into
            // later calls. For example, 1500000000 gives "1.5 l".
            NumberFormat litres = (NumberFormat) numberFormat.clone();
            litres.setMaximumFractionDigits(1);
            return litres.format(UnitConverter.toMetric(amount) / 1000.0) + " l";
        }
        // unitType.value indexes unitLabels, so METRIC (1) gets "ml" and US (2) gets "oz".
        return formatAmountValue(amount) + " " + UnitConverter.unitLabels[unitType.value];
    }
}
