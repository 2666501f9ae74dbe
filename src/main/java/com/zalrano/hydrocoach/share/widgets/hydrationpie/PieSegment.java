/*
 * Captures an interval's amount as a fixed float for one pie segment.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

public class PieSegment {
    private float amount;

    public PieSegment(Interval interval) {
        // Read once here, so later changes to the interval are not reflected.
        this.amount = interval.getAmount();
    }

    public float getAmount() {
        return amount;
    }
}
