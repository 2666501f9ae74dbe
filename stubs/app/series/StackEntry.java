// Stand-in for the chart library's bar data point (MPAndroidChart BarEntry, not served).
package app.series;

public class StackEntry extends ChartEntry {
    public StackEntry(float x, float y) {
        super(x, y);
    }
}
