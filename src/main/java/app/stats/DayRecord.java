/*
 * A plain holder of one history row, whose public fields the builders set directly. After
 * construction the flags are all false and date is null.
 */
package app.stats;

import org.joda.time.DateTime;

/**
 * One day of the history: its date, the amount drunk and the day's target (amount and target are
 * the StatsBase fields), the percent reached with its success colour (percent, level), and where
 * the day stands: today, with data, before the first record, in the future, counted in the totals,
 * goal reached. Filled by HistoryReports.buildHistory and by the dashboard task.
 */
public final class DayRecord extends StatsBase {
    public DateTime date;
    public boolean isToday;
    public boolean hasData;
    public boolean beforeStart;
    public boolean inFuture;
    public boolean counted;
    public boolean goalReached;

    public DayRecord() {
        // Passes 0L to the StatsBase constructor; the real values are set afterwards by whoever
        // fills the record.
        super(0L);
    }
}
