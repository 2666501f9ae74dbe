package com.zalrano.hydrocoach.adapter;

public interface DrinkLogCursorAdapter$DrinkLogsQuery {
    /**
     * The index constants below must match this order. SELECTION takes the deleted flag as its
     * only argument.
     */
    public static final String[] PROJECTION = {"_id", "amount", "intake_date_time", "color"};
    public static final String SELECTION = "is_deleted=?";
    public static final String SORT = "intake_date_time ASC";
    public static final int _TOKEN = 9;
    public static final int _ID = 0;
    public static final int AMOUNT = 1;
    public static final int INTAKE_DATE_TIME = 2;
    public static final int COLOR = 3;
}
