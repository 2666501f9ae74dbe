// Stand-in for the chart library's y axis (MPAndroidChart YAxis, not served).
package app.axis;

public class YAxisConfig extends AxisConfig {
    public boolean inverted;
    public float suggestedMax;
    public float suggestedMin;
    public boolean startAtZero;
}
