/*
 * Gson fills user from the top-level user key of the getProfile response.
 */
package com.zalrano.hydrocoach.connections.fitbit.retrofit.models;

public class FitbitUserWrapper {
    private FitbitUser user;

    public FitbitUser getUser() {
        return user;
    }

    public void setUser(FitbitUser user) {
        this.user = user;
    }
}
