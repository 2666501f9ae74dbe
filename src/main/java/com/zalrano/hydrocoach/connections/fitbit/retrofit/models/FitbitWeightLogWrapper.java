/*
 * Gson binds the weightLog field directly and ignores accessors, so the differently named getter
 * and setter do not affect parsing.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit.models;

public class FitbitWeightLogWrapper {
    private FitbitWeightLog weightLog;

    public FitbitWeightLog getFitbitWeightLog() {
        return weightLog;
    }

    public void setFitbitWeightLog(FitbitWeightLog weightLog) {
        this.weightLog = weightLog;
    }
}
