package app.stats;

public abstract class StatsBase {
    public int level;
    public int percent;
    public long averageAmount;
    public long targetAmount;

    public StatsBase(long target) {
        this.averageAmount = 0;
        this.targetAmount = target;
        this.percent = 0;
        // Initial color value, kept until computeAverages includes at least one day.
        this.level = 0xFF131A23;
    }
}
