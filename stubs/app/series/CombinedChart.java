// Stand-in for the chart library's combined bar and line chart (MPAndroidChart CombinedChart, not
// served). It holds the settings and series it is given and draws the bars and lines plainly.
package app.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.axis.ChartComponent;
import app.axis.XAxisConfig;
import app.axis.YAxisConfig;

public class CombinedChart extends View {
    private final ChartComponent description = new ChartComponent();
    private final ChartComponent legend = new ChartComponent();
    private final XAxisConfig xAxis = new XAxisConfig();
    private final YAxisConfig axisLeft = new YAxisConfig();
    private final YAxisConfig axisRight = new YAxisConfig();
    private final List<ChartSeries> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String noDataText = "";
    public boolean drawGridBackground;
    public boolean drawBorders;
    public boolean clipValuesToContent;
    public boolean dragEnabled;
    public boolean scaleEnabled;
    public boolean pinchZoom;
    public boolean doubleTapToZoomEnabled;
    public boolean drawMarkers;
    public boolean touchEnabled;
    public float dragDecelerationFrictionCoef;
    public boolean highlightPerTapEnabled;
    public boolean highlightPerDragEnabled;
    public MarkerView marker;
    public ValueSelectedListener valueSelectedListener;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartComponent getDescription() { return description; }
    public ChartComponent getLegend() { return legend; }
    public XAxisConfig getXAxis() { return xAxis; }
    public YAxisConfig getAxisLeft() { return axisLeft; }
    public YAxisConfig getAxisRight() { return axisRight; }
    public void setNoDataText(String text) { this.noDataText = text; }
    public void setDrawGridBackground(boolean b) { this.drawGridBackground = b; }
    public void setDrawBorders(boolean b) { this.drawBorders = b; }
    public void setClipValuesToContent(boolean b) { this.clipValuesToContent = b; }
    public void setDragEnabled(boolean b) { this.dragEnabled = b; }
    public void setScaleEnabled(boolean b) { this.scaleEnabled = b; }
    public void setPinchZoom(boolean b) { this.pinchZoom = b; }
    public void setDoubleTapToZoomEnabled(boolean b) { this.doubleTapToZoomEnabled = b; }
    public void setDrawMarkers(boolean b) { this.drawMarkers = b; }
    public void setMarker(MarkerView markerView) { this.marker = markerView; }
    public void setTouchEnabled(boolean b) { this.touchEnabled = b; }
    public void setDragDecelerationFrictionCoef(float f) { this.dragDecelerationFrictionCoef = f; }
    public void setHighlightPerTapEnabled(boolean b) { this.highlightPerTapEnabled = b; }
    public void setHighlightPerDragEnabled(boolean b) { this.highlightPerDragEnabled = b; }
    public void setOnChartValueSelectedListener(ValueSelectedListener l) { this.valueSelectedListener = l; }

    /** Replaces the series shown (null entries are skipped) and redraws. */
    public void setData(ChartSeries... data) {
        series.clear();
        for (ChartSeries s : data) {
            if (s != null) {
                series.add(s);
            }
        }
        invalidate();
    }

    public List<ChartSeries> getData() {
        return series;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float max = 0f;
        int count = 0;
        for (ChartSeries s : series) {
            count = Math.max(count, s.getEntryCount());
            for (ChartEntry e : s.entries) {
                max = Math.max(max, e.y);
            }
        }
        // With no entries or no positive value nothing is drawn, not even noDataText, which the
        // library draws when the chart has no data.
        if (count == 0 || max <= 0f || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float step = getWidth() / (float) (count + 1);
        for (ChartSeries s : series) {
            paint.setColor(s.colors.isEmpty() || s.colors.get(0) == 0 ? Color.rgb(0, 118, 255) : s.colors.get(0));
            for (ChartEntry e : s.entries) {
                float x = e.x * step;
                float y = getHeight() - e.y / max * getHeight();
                if (s instanceof BarSeries) {
                    canvas.drawRect(x - step / 3f, y, x + step / 3f, getHeight(), paint);
                } else {
                    // Line series show only as dots with a radius of 3 pixels; no connecting line,
                    // axes, grid, legend, description or marker is drawn, and the touch, zoom and
                    // highlight flags are stored but never read.
                    canvas.drawCircle(x, y, 3f, paint);
                }
            }
        }
    }
}
