/*
 * Background queued service that applies a periphery update. createIntent copies optional extras
 * onto an explicit intent for this class, and onHandleIntent passes those extras with the current
 * HydrationState to WidgetUpdater.update.
 */
package com.zalrano.hydrocoach.services;

import periphery.WidgetUpdater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;

import background.QueuedIntentService;

public class UpdatePeripheryService extends QueuedIntentService {
    public UpdatePeripheryService() {
        super("UpdatePeripheryService");
    }

    public static Intent createIntent(Context context, Bundle extras) {
        Intent i = new Intent(context, UpdatePeripheryService.class);
        // Null extras produce an intent with no extras, which onHandleIntent then forwards as a
        // null bundle.
        if(extras != null) i.putExtras(extras);
        return i;
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Context ctx = this.getApplicationContext();
        HydrationState hydrationState = AnalyticsLogger.getState();

        Bundle messageBundle = null;
        if(intent != null) {
            messageBundle = intent.getExtras();
        }
        WidgetUpdater.update(ctx, messageBundle, hydrationState);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.startWorker();
    }
}
