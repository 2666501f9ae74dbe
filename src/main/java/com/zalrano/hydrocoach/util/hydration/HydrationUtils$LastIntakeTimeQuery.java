package com.zalrano.hydrocoach.util.hydration;

@SuppressWarnings("unused")
public interface HydrationUtils$LastIntakeTimeQuery {
    int _TOKEN = 39;
    String[] PROJECTION = {"intake_date_time"};
    int LAST_INTAKE = 0;
    /**
     * Newest first with LIMIT 1 gives the latest intake, or no rows.
     */
    String ORDER_BY = "intake_date_time DESC";
    String LIMIT = "1";
    String SELECTION = "is_deleted=?";
}
