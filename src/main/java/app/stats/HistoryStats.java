/*
 * Period summary extended with a start date, day records, bounds, weekly and monthly breakdowns
 * and best and worst periods.
 */
package app.stats;

import org.joda.time.DateTime;

public final class HistoryStats extends PeriodStats{
    public DateTime startDate;
    public DayRecord[] days;
    public Bounds bounds;
    public PeriodStats[] weekly;
    public int weekCount;
    public RankedStats[] monthly;
    public int monthCount;
    public PeriodStats bestPeriod;
    public PeriodStats worstPeriod;

    public HistoryStats(long j,int i) {
        super(j,i);
    }
}
