// Stand-in for the chart library's selection listener (MPAndroidChart OnChartValueSelectedListener,
// not served).
package app.series;

public interface ValueSelectedListener {
    void onValueSelected(ChartEntry entry, int seriesIndex);

    void onNothingSelected();
}
