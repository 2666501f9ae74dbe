/*
 * Period summary holding the day records and monthly buckets that buildHistory fills.
 */
package app.stats;

public final class WeekStats extends PeriodStats {
    public DayRecord[] days;
    public PeriodStats[] weeks;

    public WeekStats(long j, int i) {
        super(j, i);
    }
}
