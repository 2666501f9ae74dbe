package com.zalrano.hydrocoach.provider;

/**
 * This is the single data column. The other Lifestyles columns come from BaseColumns and
 * SyncColumns.
 */
interface HydrocoachContract$LifestyleColumns {
    String LIFESTYLE = "lifestyle";
}
