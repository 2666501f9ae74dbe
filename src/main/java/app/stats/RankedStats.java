/*
 * Period summary with no slots whose peakIndex starts at -1.
 */
package app.stats;

public final class RankedStats extends PeriodStats {
    public int peakIndex;

    public RankedStats(long j) {
        super(j, 0);
        this.peakIndex = -1;
    }
}
