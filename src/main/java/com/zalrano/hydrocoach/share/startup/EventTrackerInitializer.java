/*
 * A startup initializer with no dependencies that sets a FirebaseAnalytics instance as the primary
 * tracker of the shared AnalyticsHelper singleton, then returns that singleton as the
 * initializer's result.
 */
package com.zalrano.hydrocoach.share.startup;

import androidx.startup.Initializer;

import android.content.Context;

import app.analytics.AnalyticsHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;

public class EventTrackerInitializer implements Initializer {
    @Override
    public final List dependencies() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public final Object create(Context context) {
        AnalyticsHelper instance = AnalyticsHelper.getInstance();
        instance.getClass();
        // The application context is used so the stored analytics instance is not tied to the
        // shorter-lived context the startup library may pass in.
        Context applicationContext = context.getApplicationContext();
        instance.primary = FirebaseAnalytics.getInstance(applicationContext);
        return AnalyticsHelper.getInstance();
    }
}
