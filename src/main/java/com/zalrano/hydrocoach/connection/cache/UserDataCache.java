/*
 * Static, non-instantiable writer into AnalyticsLogger's shared state that either stores the given
 * user data or clears AnalyticsLogger's instance for null.
 */
package com.zalrano.hydrocoach.connection.cache;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import app.reminder.AnalyticsLogger;

/**
 * The signed-in user's data as the session holds it (app.reminder.AnalyticsLogger).
 */
public final class UserDataCache {

    private UserDataCache() {
    }

    /** Replaces the session's user data; null drops the loaded session, which then loads anew. */
    public static void set(UserData userData) {
        if (userData == null) {
            AnalyticsLogger.setInstance(null);
        } else {
            // Non-null data overwrites only the data field of the current state in place, and
            // every other part of that state is kept.
            AnalyticsLogger.getState().data = userData;
        }
    }
}
