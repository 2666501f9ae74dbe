/*
 * Gson target for the entry returned by logWeight, with the same logId, source and weight as
 * FitbitWeight plus bmi, date and time. Date and time stay strings exactly as received, with no
 * parsing. The bmi and weight fields are boxed Floats left null when their keys are missing, so
 * check them before any arithmetic.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitWeightLog {
    private Float bmi;
    private String date;
    private String logId;
    private String source;
    private String time;
    private Float weight;

    public Float getBmi() {
        return bmi;
    }

    public String getDate() {
        return date;
    }

    public String getLogId() {
        return logId;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public Float getWeight() {
        return weight;
    }

    public void setBmi(Float bmi) {
        this.bmi = bmi;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }
}
