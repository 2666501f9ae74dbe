/*
 * Holds the validation settings of one amount field as public fields that the caller sets
 * directly, with no checks or defaults.
 */
package app.elteren.pages;

import units.UnitType;

/**
 * Limits of an amount typed into an EditTextUnitSwitcher, for metric and US units, and the
 * messages shown when an amount is empty, under the minimum or at or over the maximum. The
 * messages marked formatted take the limit as their String.format argument.
 */
public final class AmountPickerConfig {
    public UnitType unit;
    public int metricMinimum;
    public int metricMaximum;
    public int usMinimum;
    public int usMaximum;
    public String emptyMessage;
    public boolean overMaxFormatted;
    public String overMaxMessage;
    public boolean underMinFormatted;
    public String underMinMessage;

    /** The maximum of the current unit. */
    public int maxLimit() {
        // Any unit other than US, including a null one, gives the metric maximum.
        return unit == UnitType.US ? usMaximum : metricMaximum;
    }
}
