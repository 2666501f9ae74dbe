/*
 * Holds the amount, target, percent and level shared by the period summaries; level starts at a
 * fixed value.
 */
package app.stats;

public abstract class StatsBase {
    public int level;
    public int percent;
    public long amount;
    public long target;

    public StatsBase(long target) {
        this.amount = 0;
        this.target = target;
        this.percent = 0;
        this.level = 0xFF131A23;
    }
}
