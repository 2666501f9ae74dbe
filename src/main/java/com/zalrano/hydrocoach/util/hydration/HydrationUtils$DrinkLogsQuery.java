package com.zalrano.hydrocoach.util.hydration;

@SuppressWarnings("unused")
public interface HydrationUtils$DrinkLogsQuery {
    int _TOKEN = 1;
    String[] PROJECTION = {"_id", "amount", "intake_date_time", "client_created_at"};
    /**
     * These indices follow PROJECTION order, so change both together.
     */
    int _ID = 0;
    int AMOUNT = 1;
    int INTAKE_DATE_TIME = 2;
    int CREATED = 3;
    String SELECTION = "is_deleted=?";
}
