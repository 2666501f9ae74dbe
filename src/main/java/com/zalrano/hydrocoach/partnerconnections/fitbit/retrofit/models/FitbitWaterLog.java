/*
 * One water log entry; amount is a boxed Float, so it stays null when the JSON lacks it and must
 * be checked before unboxing.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitWaterLog {
    private Float amount;
    private String logId;

    public Float getAmount() {
        return amount;
    }

    public String getLogId() {
        return logId;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }
}
