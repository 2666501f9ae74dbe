package com.zalrano.hydrocoach.provider;

/**
 * SyncColumns aliases both constants, so synced and non-synced tables name these columns
 * identically.
 */
public interface HydrocoachContract$NonSyncColumns {
    String CLIENT_CREATED_AT = "client_created_at";
    String CLIENT_UPDATED_AT = "client_updated_at";
}
