package com.zalrano.hydrocoach.util.hydration;

@SuppressWarnings("unused")
public interface HydrationUtils$DashboardDataQuery {
    int _TOKEN = 37;
    String[] PROJECTION = {"sum(amount)", "min(intake_date_time)"};
    /**
     * These indices follow PROJECTION order, so change both together.
     */
    int SUM_AMOUNT = 0;
    int FIRST_INTAKE = 1;
    String SELECTION = "is_deleted=?";
}
