// Stand-in for the chart library the statistics use (MPAndroidChart-like, not served): a chart
// component (axis, description, legend) that can be switched off. It only holds what it is given.
package app.axis;

public class ChartComponent {
    public boolean enabled = true;
}
