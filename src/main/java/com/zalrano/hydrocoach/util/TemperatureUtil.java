/*
 * Two stateless static pass-throughs: one asks ActivityManager whether a monkey test is driving
 * the app, the other maps a Celsius value to a TemperatureRange.
 */
package com.zalrano.hydrocoach.util;

import android.app.ActivityManager;

import app.model.TemperatureRange;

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

    /** The temperature's range (hot, warm, normal, cold), the form the app records it in. */
    public static TemperatureRange formatTemperature(int celsius) {
        return TemperatureRange.fromTemperature(celsius);
    }
}
