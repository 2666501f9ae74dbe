/*
 * Sorts cup records by amount in ascending order; Integer.compare avoids the overflow that a
 * subtraction could hit.
 */
package com.zalrano.hydrocoach.share.cup;

import java.util.Comparator;

/**
 * Orders the cup sizes from the smallest amount up.
 */
public class LevelComparator implements Comparator<CupRecord> {
    @Override
    public int compare(CupRecord a, CupRecord b) {
        return Integer.compare(a.amount, b.amount);
    }
}
