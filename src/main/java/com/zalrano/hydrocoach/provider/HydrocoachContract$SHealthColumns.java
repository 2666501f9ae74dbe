package com.zalrano.hydrocoach.provider;

/**
 * Mixed into DrinkLogs alongside SyncColumns. All four values share the shealth_ prefix.
 */
public interface HydrocoachContract$SHealthColumns {
    String SHEALTH_UNIQUE_ID = "shealth_unique_id";
    String SHEALTH_CREATE_TIME = "shealth_create_time";
    String SHEALTH_UPDATE_TIME = "shealth_update_time";
    String SHEALTH_SYNC_STATE = "shealth_sync_state";
}
