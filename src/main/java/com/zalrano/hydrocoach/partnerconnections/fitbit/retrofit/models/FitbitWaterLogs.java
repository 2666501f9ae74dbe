package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

import java.util.List;

/**
 * Gson target for getWaterLogs, holding a day's entries under water and a totals object under
 * summary; either field stays null when its key is absent, so check it before iterating.
 */
public class FitbitWaterLogs {
    private FitbitWaterLogsSummary summary;
    private List<FitbitWaterLog> water;

    public FitbitWaterLogsSummary getSummary() {
        return summary;
    }

    public List<FitbitWaterLog> getWater() {
        return water;
    }

    public void setSummary(FitbitWaterLogsSummary summary) {
        this.summary = summary;
    }

    public void setWater(List<FitbitWaterLog> water) {
        this.water = water;
    }
}
