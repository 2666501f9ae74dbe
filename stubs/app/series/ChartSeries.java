// Stand-in for the chart library's data set (MPAndroidChart DataSet, not served): a label, the
// entries and the drawing settings it is given.
package app.series;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {
    public final String label;
    public final List<? extends ChartEntry> entries;
    public ArrayList<Integer> colors = new ArrayList<>();
    /** 0 left axis, 1 right axis. */
    public int axisDependency;
    public boolean drawValues = true;
    public boolean drawCircles = true;
    public boolean drawHighlights = true;
    public int highlightColor;
    public int valueTextColor;

    public ChartSeries(String label, List<? extends ChartEntry> entries) {
        this.label = label;
        this.entries = entries;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public int getEntryCount() {
        return entries == null ? 0 : entries.size();
    }
}
