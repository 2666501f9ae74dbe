// Stand-in for the chart library's value formatter (MPAndroidChart ValueFormatter, not served):
// turns an axis value into its label.
package app.axis;

public abstract class ValueFormatter {
    /**
     * Abstract here; the library's ValueFormatter gives a default that returns the value as text.
     */
    public abstract String getFormattedValue(float value);
}
