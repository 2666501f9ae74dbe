/*
 * Comparator for the drink log that ranks a larger intakeDateTime ahead, by passing b before a to
 * Long.compare.
 */
package com.zalrano.hydrocoach.share.cup;

import java.util.Comparator;

/**
 * Orders the drink log: the latest drink first.
 */
public class AmountComparator implements Comparator<CupItem> {
    @Override
    public int compare(CupItem a, CupItem b) {
        return Long.compare(b.intakeDateTime, a.intakeDateTime);
    }
}
