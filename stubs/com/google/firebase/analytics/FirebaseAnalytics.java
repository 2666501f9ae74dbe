// Stand-in for Firebase Analytics (analytics service, not to be had here): keeps nothing, logs events at debug level.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for FirebaseAnalytics: every call is only written to the debug log (tag FA). */
public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "event " + name + " " + params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "user property " + name + "=" + value);
        }
    }

    public void setUserId(String id) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "user id " + id);
        }
    }

    /**
     * Does nothing here, nor do the two methods below; Firebase would store the setting, keep the
     * default parameters or reset the data.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {}

    public void setDefaultEventParameters(Bundle parameters) {}

    public void resetAnalyticsData() {}
}
