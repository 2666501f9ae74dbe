/*
 * Gson fills the field from the JSON key weightLog, not from the accessor names, which say
 * FitbitWeightLog.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitWeightLogWrapper {
    private FitbitWeightLog weightLog;

    public FitbitWeightLog getFitbitWeightLog() {
        return weightLog;
    }

    public void setFitbitWeightLog(FitbitWeightLog weightLog) {
        this.weightLog = weightLog;
    }
}
