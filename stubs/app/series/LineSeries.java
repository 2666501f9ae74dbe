// Stand-in for the chart library's line data set (MPAndroidChart LineDataSet, not served).
package app.series;

import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

public class LineSeries extends ChartSeries {
    public float lineWidth = 1f;
    public float circleRadius = 4f;
    public float circleHoleRadius;
    public ArrayList<Integer> circleHoleColors;
    public boolean smooth;
    public boolean cubic;
    public boolean drawFilled;
    public int fillColor;
    public DashPathEffect dashEffect;
    public DashPathEffect highlightDashEffect;

    public LineSeries(String label, List<? extends ChartEntry> entries) {
        super(label, entries);
    }

    public void setLineWidth(float width) {
        // Kept as given, unlike MPAndroidChart's LineDataSet, which caps the width at 10 and
        // converts dp to pixels.
        this.lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }
}
