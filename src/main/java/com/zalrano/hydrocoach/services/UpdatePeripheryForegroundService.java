/*
 * Foreground form of UpdatePeripheryService. Each queued intent is handled by passing its extras
 * and the current HydrationState from AnalyticsLogger to WidgetUpdater.update. On API 26 and later
 * it posts a foreground notification under id 8 in onCreate and on every start.
 */
package com.zalrano.hydrocoach.services;

import periphery.WidgetUpdater;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.notification.DrinkNotifications;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;

import background.QueuedIntentService;

public class UpdatePeripheryForegroundService extends QueuedIntentService {
    public static final int defaultCode = 0;

    public UpdatePeripheryForegroundService() {super("UpdatePeripheryForegroundService");}

    @Override
    public final void onHandleIntent(Intent intent) {
        Context ctx = this.getApplicationContext();
        HydrationState hydrationState = AnalyticsLogger.getState();

        Bundle messageBundle = null;
        // A null intent becomes a null bundle, which WidgetUpdater.update receives as is.
        if(intent != null) {
            messageBundle = intent.getExtras();
        }
        WidgetUpdater.update(ctx, messageBundle, hydrationState);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT >= 26) {
            this.startForeground(8,
                    DrinkNotifications.createMiscNotification(this.getApplicationContext()));
        }
        this.startWorker();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT >= 26) {
            this.startForeground(8,
                    DrinkNotifications.createMiscNotification(this.getApplicationContext()));
        }
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes the system resend the intent if the process is killed
        // first.
        return START_REDELIVER_INTENT;
    }
}
