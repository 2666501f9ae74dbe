/*
 * Listens for chart selection on a statistic page and writes a percent and an amount into the host
 * activity's topValue and bottomValue views. A selected entry's x is rounded to a 1-based index,
 * and that point's stats from the page are shown. Clearing the selection shows the page's
 * weekStats again. Nothing is written until weekStats has loaded or while the page has no host
 * activity.
 */
package app.diary;

import java.util.Locale;

import app.dashboard.DashboardFragment;
import app.dashboard.StatisticPage;
import app.series.BarSeries;
import app.series.ChartEntry;
import app.series.LineSeries;
import app.series.ValueSelectedListener;
import app.stats.StatsBase;
import com.zalrano.hydrocoach.ui.statistic.StatisticActivity;

/**
 * Chart selection of a statistic page: a selected point shows its day's (or month's) percent and
 * amount in the statistic toolbar; clearing the selection shows the page's own values again.
 */
public final class DiaryHost implements ValueSelectedListener {
    public final StatisticPage page;
    /**
     * Highest selectable index; valid indices run from 1 through pointCount.
     */
    public final int pointCount;
    public final BarSeries bars;
    public final LineSeries intakeLine;
    public final LineSeries targetLine;

    public DiaryHost(StatisticPage page, int pointCount, BarSeries bars, LineSeries intakeLine, LineSeries targetLine) {
        this.page = page;
        this.pointCount = pointCount;
        this.bars = bars;
        this.intakeLine = intakeLine;
        this.targetLine = targetLine;
    }

    @Override
    public void onValueSelected(ChartEntry entry, int seriesIndex) {
        // The series index is not used, so points at the same x in any series show the same stats.
        // Example: x 2.6 rounds to 3, which is shown when pointCount is at least 3; x 0.4 rounds
        // to 0 and is ignored.
        int index = Math.round(entry.x);
        if (index < 1 || index > pointCount || page.weekStats == null) {
            return;
        }
        show(page.getDayStats(index));
    }

    @Override
    public void onNothingSelected() {
        StatisticActivity activity = page.host;
        if (page.weekStats == null || activity == null) {
            return;
        }
        // the page's own values, as the page shows them after its load
        activity.topValue.setText(String.format(Locale.getDefault(), "%d%%", page.weekStats.percent));
        activity.bottomValue.setText(DashboardFragment.formatAmount(page.weekStats.totalAmount, page.unitType, true)[0]);
    }

    private void show(StatsBase stats) {
        StatisticActivity activity = page.host;
        if (activity == null) {
            return;
        }
        activity.topValue.setText(String.format(Locale.getDefault(), "%d%%", stats.percent));
        // formatAmount returns an array and only its first element is shown, formatted with the
        // page's unit type.
        activity.bottomValue.setText(DashboardFragment.formatAmount(stats.amount, page.unitType, true)[0]);
    }
}
