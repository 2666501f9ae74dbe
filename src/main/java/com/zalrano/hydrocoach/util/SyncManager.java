/*
 * A process-wide singleton whose start() only calls AnalyticsLogger.getInstance(); whatever sync
 * begins does so inside that call.
 */
package com.zalrano.hydrocoach.util;

import app.reminder.AnalyticsLogger;

/**
 * Keeps the signed-in user's data in sync with the realtime database from the app's start on:
 * start() starts the session holder (app.reminder.AnalyticsLogger), which follows the sign-in
 * state and listens to the user's data.
 */
public final class SyncManager {
    private static final SyncManager INSTANCE = new SyncManager();

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        AnalyticsLogger.getInstance();
    }
}
