/*
 * Wraps GoogleAnalyticsUtils for the older screens. Each factory call builds a new tracker bound
 * to the application context, and the send and track methods pass their arguments straight to the
 * report methods.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

/**
 * The older screens' usage statistics: events, timings and purchases, sent through GoogleAnalyticsUtils.
 */
public class AnalyticsTracker {

    private final GoogleAnalyticsUtils analytics;

    private AnalyticsTracker(Context context) {
        // The application context is used so the tracker holds no reference to an activity.
        analytics = GoogleAnalyticsUtils.getInstance(context.getApplicationContext());
    }

    public static AnalyticsTracker getInstance(Context context) {
        // Returns a new tracker on every call; nothing is cached here.
        return new AnalyticsTracker(context);
    }

    public static AnalyticsTracker forContext(Context context) {
        return getInstance(context);
    }

    public void trackEvent(String category, String action, String label) {
        analytics.reportEvent(category, action, label, null);
    }

    public void sendEvent(String category, String action, String label) {
        // Same as trackEvent.
        trackEvent(category, action, label);
    }

    public void sendTiming(String category, String variable, long millis) {
        analytics.reportTiming(category, variable, millis, null);
    }

    public void trackPurchase(String transactionId, String itemName, double price) {
        analytics.reportPurchase(transactionId, itemName, price);
    }
}
