package com.zalrano.hydrocoach.adapter;

public interface CupSizeCursorAdapter$CupSizesQuery {
    /**
     * The _ID and AMOUNT indices must match this order. Soft-deleted sizes are excluded.
     */
    public static final String[] PROJECTION = {"_id", "amount"};
    public static final String SELECTION = "unit_type_id=? AND is_deleted=0";
    public static final int _TOKEN = 7;
    public static final int _ID = 0;
    public static final int AMOUNT = 1;
}
