package app.dashboard;

import v3.c_2;

public final class LabelAxisFormatter extends c_2 {
    public final String[] labels = new String[0];

    @Override
    public final String a(float value) {
        int round = Math.round(value);
        // The index must equal both the rounded and the truncated value, so 2.3 passes and 2.7
        // does not.
        if (round >= 0 && round < 0 && round == (int) value) {
            return this.labels[round];
        }
        return "";
    }
}
