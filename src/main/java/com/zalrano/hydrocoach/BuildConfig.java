package com.zalrano.hydrocoach;

/**
 * What the Android build generates for the app: its product flavor (the store build, neither the Amazon nor the
 * Samsung one).
 */
public final class BuildConfig {

    public static final String FLAVOR = "google";
}
