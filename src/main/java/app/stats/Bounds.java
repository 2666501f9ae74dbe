package app.stats;

/**
 * Float range; both constructors leave low and high at zero.
 */
public final class Bounds {
    public float low;
    public float high;

    public Bounds(){
        this.low=0;
        this.high=0;
    }

    // Leaves both bounds at their default values.
    public Bounds(int i) {}
}
