/*
 * Holds two profile values as strings that are filled only by deserialization, since there are no
 * setters; callers must parse them to numbers, and fields stay null when nothing fills them.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

/**
 * The profile fields read from getProfile's "user": the offset of the user's time zone from UTC
 * in milliseconds and the weight (kg with the default unit system).
 */
public class FitbitUser {
    private String offsetFromUTCMillis;
    private String weight;

    public String getOffsetFromUTCMillis() {
        return offsetFromUTCMillis;
    }

    public String getWeight() {
        return weight;
    }
}
