/*
 * Sends a single screen view named after the activity's simple class name. No pause follows, so no
 * timing hit is sent.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;

/**
 * A screen view of the given screen for the usage statistics.
 */
public class ActivityTracker2 {

    public static void track(Activity activity) {
        ActivityTracker.create(activity, null, false, activity.getClass().getSimpleName()).start();
    }
}
