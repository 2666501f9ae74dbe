/*
 * Gson unwraps the waterLog key of the logWater and updateWaterLog responses into this holder.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit.models;

public class FitbitWaterLogWrapper {
    private FitbitWaterLog waterLog;

    public FitbitWaterLog getWaterLog() {
        return waterLog;
    }

    public void setWaterLog(FitbitWaterLog waterLog) {
        this.waterLog = waterLog;
    }
}
