/*
 * Response type of getWaterLogs for one date: Gson fills summary and water from JSON keys of the
 * same names, and either one stays null when its key is absent.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit.models;

import java.util.List;

public class FitbitWaterLogs {
    private FitbitWaterLogsSummary summary;
    private List<FitbitWaterLog> water;

    public FitbitWaterLogsSummary getSummary() {
        return summary;
    }

    public void setSummary(FitbitWaterLogsSummary summary) {
        this.summary = summary;
    }

    public List<FitbitWaterLog> getWater() {
        return water;
    }

    public void setWater(List<FitbitWaterLog> water) {
        this.water = water;
    }
}
