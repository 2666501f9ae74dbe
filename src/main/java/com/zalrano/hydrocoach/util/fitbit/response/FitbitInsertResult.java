/*
 * Holds the outcome of one insert or update; as FitbitInsertRequest builds it, logId is null
 * whenever success is false.
 */
package com.zalrano.hydrocoach.util.fitbit.response;

/**
 * Fitbit's answer to a water log added or changed: whether it was taken, and the log's id there.
 */
public class FitbitInsertResult {

    public final boolean success;
    public final String logId;

    public FitbitInsertResult(boolean success, String logId) {
        this.success = success;
        this.logId = logId;
    }
}
