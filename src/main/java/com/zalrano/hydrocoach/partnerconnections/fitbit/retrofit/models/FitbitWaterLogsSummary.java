/*
 * Holds the day total from getWaterLogs; Gson sets the private field reflectively.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitWaterLogsSummary {
    private Float water;
}
