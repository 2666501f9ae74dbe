package com.zalrano.hydrocoach.util.hydration;

@SuppressWarnings("unused")
public interface HydrationUtils$FirstIntakeTimeQuery {
    int _TOKEN = 4;
    /**
     * min() returns one row holding null when no rows match.
     */
    String[] PROJECTION = {"min(intake_date_time)"};
    int FIRST_INTAKE = 0;
    String ORDER_BY = "intake_date_time DESC";
    String LIMIT = "1";
    String SELECTION = "is_deleted=?";
}
