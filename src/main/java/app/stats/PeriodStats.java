/*
 * Accumulates sums, maxima and counts of slots and included days for one period, which
 * computeAverages turns into the averaged amount, target, percent and level held in StatsBase.
 */
package app.stats;

import app.util2.AppUtils;

public class PeriodStats extends StatsBase {
    public long maxAmount;
    public long maxTarget;
    public int maxPercent;
    public int slotCount;
    public int includedCount;
    public long totalAmount;
    public long totalTarget;
    public int totalPercent;

    public PeriodStats(long j, int i) {
        super(j);
        this.slotCount = i;
        this.includedCount = 0;
        this.totalAmount = 0;
        this.maxAmount = 0;
        this.totalTarget = j;
        this.maxTarget= j;
        this.totalPercent=0;
        this.maxPercent=0;
    }

    public final void computeAverages(){
        // With no included days the constructor values stay; otherwise totalAmount 5000 over 2
        // days gives amount 2500.
        if (includedCount > 0) {
            amount = (long) ((double) totalAmount / (double) includedCount);
            target = (long) ((double) totalTarget / (double)  includedCount);
            percent = (int) ((float) totalPercent / (float) includedCount);
            level = AppUtils.getSuccessColor(AppUtils.getSuccessLevelOfDay(percent));
        }
    }
}
