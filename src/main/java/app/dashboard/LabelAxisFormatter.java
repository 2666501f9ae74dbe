/*
 * Maps a chart axis value to the label at its index, or to an empty string.
 */
package app.dashboard;

import app.axis.ValueFormatter;

public final class LabelAxisFormatter extends ValueFormatter {
    public final String[] labels = new String[0];

    @Override
    public final String getFormattedValue(float value) {
        int round = Math.round(value);
        // Rounding must agree with truncation: 2.4 gives 2 and 2, so labels[2] is used; 2.6 gives
        // 3 and 2, so it falls through.
        if (round >= 0 && round < this.labels.length && round == (int) value) {
            return this.labels[round];
        }
        return "";
    }
}
