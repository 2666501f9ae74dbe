/*
 * Gson target for logWater and updateWaterLog, where the JSON key waterLog fills the entry.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitWaterLogWrapper {
    private FitbitWaterLog waterLog;

    public FitbitWaterLog getWaterLog() {
        return waterLog;
    }

    public void setWaterLog(FitbitWaterLog waterLog) {
        this.waterLog = waterLog;
    }
}
