/*
 * Sends Google Analytics hits for one screen. resume records when the screen was shown and sends a
 * screen view; pause sends the time since that resume as a timing hit; release clears the screen
 * name from the tracker.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.view.View;

import com.zalrano.hydrocoach.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A screen's visits for the usage statistics: a screen view when it starts or comes back, and the time spent on
 * it when it pauses.
 */
public class ActivityTracker {

    private final Tracker tracker;
    private final String screenName;
    private long shownAt;

    private ActivityTracker(Activity activity, String screenName) {
        // Each instance builds its own tracker from the global_tracker configuration.
        this.tracker = GoogleAnalytics.getInstance(activity).newTracker(R.xml.global_tracker);
        this.screenName = screenName;
    }

    public static ActivityTracker create(Activity activity, View root, boolean trackChildren, String screenName) {
        return new ActivityTracker(activity, screenName);
    }

    public void start() {
        resume();
    }

    public void resume() {
        // Set before the hit is sent, so pause measures from this moment.
        shownAt = System.currentTimeMillis();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void pause() {
        // This relies on an earlier resume or start. For example, resumed at 10000 ms and paused
        // at 25000 ms sends 15000 ms under the "Screen" category.
        tracker.send(new HitBuilders.TimingBuilder().setCategory("Screen").setVariable(screenName)
                .setValue(System.currentTimeMillis() - shownAt).build());
    }

    public void release() {
        tracker.setScreenName(null);
    }
}
