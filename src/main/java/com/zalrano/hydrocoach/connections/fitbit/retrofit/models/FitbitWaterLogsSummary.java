/*
 * Holds the day's water total, boxed so that a missing value stays null.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit.models;

public class FitbitWaterLogsSummary {
    private Float water;
}
