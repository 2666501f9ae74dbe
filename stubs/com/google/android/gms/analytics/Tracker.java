// Stand-in for Google Analytics v4's tracker (com.google.android.gms.analytics, not served): sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void set(String key, String value) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    /**
     * Drops the hit, where GA v4 queues it for dispatch.
     */
    public void send(Map<String, String> hit) {
    }
}
