package com.zalrano.hydrocoach.provider;

/**
 * Constant names and values match one-to-one; for example, INTERVALL_MINUTES is
 * "intervall_minutes".
 */
interface HydrocoachContract$RemindingTimesColumns {
    String DAY_OF_WEEK = "day_of_week";
    String START_TIME = "start_time";
    String END_TIME = "end_time";
    String INTERVALL_MINUTES = "intervall_minutes";
}
