package com.zalrano.hydrocoach.provider;

/**
 * Only two data columns are defined here. The rest come from BaseColumns and SyncColumns.
 */
interface HydrocoachContract$WeatherColumns {
    String HUMIDITY = "humidity";
    String TEMPERATURE = "temperature";
}
