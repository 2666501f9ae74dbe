/*
 * Holds the outcome of one delete: true only when Fitbit answered with a 2xx status.
 */
package com.zalrano.hydrocoach.util.fitbit.response;

/**
 * Fitbit's answer to a water log deleted.
 */
public class FitbitDeleteResult {

    public final boolean success;

    public FitbitDeleteResult(boolean success) {
        this.success = success;
    }
}
