/*
 * One entry of the lists returned by the three weight queries, which expect a JSON array at the
 * top level; weight is a boxed Float that stays null when the key is absent.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitWeight {
    private String logId;
    private String source;
    private Float weight;

    public String getLogId() {
        return logId;
    }

    public String getSource() {
        return source;
    }

    public Float getWeight() {
        return weight;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }
}
