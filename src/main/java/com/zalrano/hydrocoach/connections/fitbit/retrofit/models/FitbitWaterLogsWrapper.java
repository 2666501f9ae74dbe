/*
 * Gson fills waterLogs from a key of that name, which nests the FitbitWaterLogs structure one
 * level deeper.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit.models;

public class FitbitWaterLogsWrapper {
    private FitbitWaterLogs waterLogs;

    public FitbitWaterLogs getWaterLogs() {
        return waterLogs;
    }

    public void setWaterLogs(FitbitWaterLogs waterLogs) {
        this.waterLogs = waterLogs;
    }
}
