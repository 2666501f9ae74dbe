/*
 * Wraps a FitbitWaterLogs under the JSON key waterLogs, one level above what getWaterLogs parses.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitWaterLogsWrapper {
    private FitbitWaterLogs waterLogs;

    public FitbitWaterLogs getWaterLogs() {
        return waterLogs;
    }

    public void setWaterLogs(FitbitWaterLogs waterLogs) {
        this.waterLogs = waterLogs;
    }
}
