// Stand-in for the chart library's x axis (MPAndroidChart XAxis, not served).
package app.axis;

public class XAxisConfig extends AxisConfig {
    /** 0 top, 1 bottom, 2 both sides, 3 top inside, 4 bottom inside. */
    public int position;
}
