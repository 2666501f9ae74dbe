/*
 * Gson target for getProfile, where the JSON key user fills the single field.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.models;

public class FitbitUserWrapper {
    private FitbitUser user;

    public FitbitUser getUser() {
        return user;
    }

    public void setUser(FitbitUser user) {
        this.user = user;
    }
}
