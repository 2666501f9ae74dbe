package com.zalrano.hydrocoach.provider;

public interface HydrocoachContract$SyncColumns {
    String SERVER_ID = "server_id";
    /**
     * Aliased to NonSyncColumns so both column sets use the same client timestamp names.
     */
    String CLIENT_CREATED_AT = HydrocoachContract$NonSyncColumns.CLIENT_CREATED_AT;
    String CLIENT_UPDATED_AT = HydrocoachContract$NonSyncColumns.CLIENT_UPDATED_AT;
    String SERVER_CREATED_AT = "server_created_at";
    String SERVER_UPDATED_AT = "server_updated_at";
    String SERVER_CREATED_BY = "server_created_by";
    String SERVER_UPDATED_BY = "server_updated_by";
    String SERVER_OWNER = "server_owner";
    String IS_DELETED = "is_deleted";
    String SYNC_RETRIES = "sync_retries";
}
