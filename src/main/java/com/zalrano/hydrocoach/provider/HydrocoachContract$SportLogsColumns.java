package com.zalrano.hydrocoach.provider;

/**
 * UNIT_TYPE_ID is "unit_type_id", the same column name as in cup sizes.
 */
interface HydrocoachContract$SportLogsColumns {
    String SPORT_HYDRATION_ID = "sport_hydration_id";
    String DURATION = "duration";
    String TOTAL_HYDRATION = "total_hydration";
    String UNIT_TYPE_ID = "unit_type_id";
}
