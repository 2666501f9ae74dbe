package com.zalrano.hydrocoach.util;

import android.app.ActivityManager;

/**
 * Safety checks of the first Firebase version's billing screens; written from its caller
 * (ui.BaseIabSecurityActivity), with only the members it calls.
 */
public final class TemperatureUtil {

    private TemperatureUtil() {
    }

    /** No purchase may start while a test monkey drives the app. */
    public static boolean isBillingBlocked() {
        return ActivityManager.isUserAMonkey();
    }
}
