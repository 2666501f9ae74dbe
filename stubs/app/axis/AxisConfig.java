// Stand-in for the chart library's axis (MPAndroidChart AxisBase, not served): holds the settings
// it is given; nothing is computed from them.
package app.axis;

import android.graphics.Typeface;

public class AxisConfig extends ChartComponent {
    public Typeface typeface;
    public int textColor;
    public int axisLineColor;
    public int gridColor;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public float spaceMin;
    public float spaceMax;
    public int labelCount = 6;
    public boolean forceLabels;
    public float granularity = 1f;
    public boolean granularityEnabled;
    public float minValue;
    public float maxValue;
    public float axisRange;
    public ValueFormatter valueFormatter;
}
