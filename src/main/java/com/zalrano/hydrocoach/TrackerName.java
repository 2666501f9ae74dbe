/*
 * One constant only, so any tracker lookup keyed by it has one choice.
 */
package com.zalrano.hydrocoach;

/**
 * The analytics trackers of the older screens: the app's own tracker.
 */
public enum TrackerName {
    APP_TRACKER
}
