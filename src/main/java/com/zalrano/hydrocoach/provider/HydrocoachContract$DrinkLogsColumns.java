package com.zalrano.hydrocoach.provider;

/**
 * INTAKE_DATE_TIME backs SORT_BY_INTAKE_DATE_TIME in DrinkLogs.
 */
interface HydrocoachContract$DrinkLogsColumns {
    String INTAKE_DATE_TIME = "intake_date_time";
    String AMOUNT = "amount";
    String COLOR = "color";
}
