// Stand-in for the chart library's bar data set (MPAndroidChart BarDataSet, not served).
package app.series;

import java.util.List;

public class BarSeries extends ChartSeries {
    public int groupIndex;
    public int shadowColor;
    public int shadowAlpha;
    public String[] stackLabels;

    public BarSeries(String label, List<? extends ChartEntry> entries) {
        super(label, entries);
    }
}
