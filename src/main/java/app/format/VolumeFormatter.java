/*
 * Turns stored volume amounts into goal text with a unit and keeps the predefined goal tables.
 * formatAmountDetailed does all the work: it picks fluid ounces, litres or millilitres, sets the
 * fraction digits and places the unit. formatAmount fixes its options, and format first reads the
 * layout direction from a Context. All conversion goes through UnitConverter.
 */
package app.format;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Locale;

import units.UnitConverter;
import units.UnitType;

/**
 * Formats daily goals for the goal calculator's finish page (written from its callers there):
 * metric goals in litres ("2.5 l"), US goals in whole fluid ounces ("68 fl oz"). Amounts are
 * micro-millilitres (see UnitConverter). The tables hold the predefined goals the page offers
 * beside the computed one.
 */
public final class VolumeFormatter {

    /** Predefined metric goals: 1.5 l to 4 l in steps of 0.25 l. */
    public static final long[] metricGoalValues = {
            1500000000L, 1750000000L, 2000000000L, 2250000000L, 2500000000L, 2750000000L,
            3000000000L, 3250000000L, 3500000000L, 3750000000L, 4000000000L};
    /** Predefined US goals: 48 to 136 fl oz in steps of 8 fl oz. */
    public static final long[] usGoalValues = {
            UnitConverter.fromUsValue(48), UnitConverter.fromUsValue(56), UnitConverter.fromUsValue(64),
            UnitConverter.fromUsValue(72), UnitConverter.fromUsValue(80), UnitConverter.fromUsValue(88),
            UnitConverter.fromUsValue(96), UnitConverter.fromUsValue(104), UnitConverter.fromUsValue(112),
            UnitConverter.fromUsValue(120), UnitConverter.fromUsValue(128), UnitConverter.fromUsValue(136)};

    private VolumeFormatter() {
    }

    /** The goal with its unit, as many decimals as it needs (at most two). */
    public static String formatAmount(long amount, UnitType unit, boolean rtl) {
        return formatAmountDetailed(amount, unit, rtl, true, true, -1);
    }

    /**
     * The goal in litres (metric) or fluid ounces (US). decimals fixes the litre decimals; -1 gives
     * as many as the amount needs (at most two). With showUnit false the bare number is given; an
     * RTL layout puts the unit before the number.
     */
    public static String formatAmountDetailed(long amount, UnitType unit, boolean rtl, boolean showUnit, boolean litres, int decimals) {
        // Locale.US fixes the dot as the decimal separator on every device, and with grouping off
        // 1500 ml prints as 1500, not 1,500.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        String number;
        String label;
        if (unit == UnitType.US) {
            // Ounces are always whole; NumberFormat rounds half-even by default.
            format.setMaximumFractionDigits(0);
            number = format.format(UnitConverter.toUsFluidOunces(amount));
            label = "fl oz";
        } else if (litres) {
            if (decimals >= 0) {
                // Fixed decimals pad as well as cut: with 2, an amount of 2 000 ml prints as 2.00.
                format.setMinimumFractionDigits(decimals);
                format.setMaximumFractionDigits(decimals);
            } else {
                // Trailing zeros are dropped here: 2 500 ml prints as 2.5 and 2 000 ml prints as
                // 2.
                format.setMaximumFractionDigits(2);
            }
            // Dividing by 1000.0 keeps the fraction; integer division would turn 2 500 ml into 2.
            number = format.format(UnitConverter.toMetric(amount) / 1000.0);
            label = "l";
        } else {
            format.setMaximumFractionDigits(0);
            number = format.format(UnitConverter.toMetric(amount));
            label = "ml";
        }
        if (!showUnit) {
            return number;
        }
        // For RTL only the order of number and unit changes; the number keeps its US digits and
        // dot.
        return rtl ? label + " " + number : number + " " + label;
    }

    /** The goal for a view of this context, with a fixed number of litre decimals. */
    public static String format(long amount, UnitType unit, Context context, boolean showUnit, boolean litres, int decimals) {
        // A null context is treated as left-to-right.
        boolean rtl = context != null && context.getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
        return formatAmountDetailed(amount, unit, rtl, showUnit, litres, decimals);
    }
}
