// Stand-in for the chart library's data point (MPAndroidChart Entry, not served).
package app.series;

public class ChartEntry {
    public final float x;
    public final float y;

    public ChartEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
