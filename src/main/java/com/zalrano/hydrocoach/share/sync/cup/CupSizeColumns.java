/*
 * Builds the column list for cup size queries shared with the watch.
 */
package com.zalrano.hydrocoach.share.sync.cup;

import com.zalrano.hydrocoach.util.intake.CupColumns;

/**
 * The cup size columns sent to the watch (CupColumns) and the deleted flag at index 12.
 */
public class CupSizeColumns {

    /**
     * Built when the class loads, from the first twelve CupColumns.PROJECTION entries in order, so
     * that array needs at least twelve elements or loading this class fails.
     */
    public static final String[] PROJECTION = {CupColumns.PROJECTION[0], CupColumns.PROJECTION[1], CupColumns.PROJECTION[2],
            CupColumns.PROJECTION[3], CupColumns.PROJECTION[4], CupColumns.PROJECTION[5], CupColumns.PROJECTION[6],
            CupColumns.PROJECTION[7], CupColumns.PROJECTION[8], CupColumns.PROJECTION[9], CupColumns.PROJECTION[10],
            CupColumns.PROJECTION[11], "is_deleted"};
}
