/*
 * Copies an interval's amount once, at construction, so later changes to the interval do not move
 * the slice.
 */
package com.zalrano.hydrocoach.util.hydration;

/**
 * One slice of the pie: the amount of its interval.
 */
public class SliceOpti {

    private final float value;

    public SliceOpti(Interval interval) {
        value = interval.getAmount();
    }

    public float getValue() {
        return value;
    }
}
