/*
 * Queued worker that runs DrinkLogCrud operations, as a foreground service on API 26 and later.
 * onStartCommand records each database operation's diary day and a pending flag by start id, then
 * lets the base class queue the intent. beforeHandleIntent looks the day up by the same start id,
 * and onHandleIntent runs the operation.
 */
package com.zalrano.hydrocoach.services;

import app.widget.intent.DrinkLogCrud;

import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.notification.DrinkNotifications;
import app.reminder.AnalyticsLogger;

import background.QueuedIntentService;

public class DrinkLogCrudForegroundService extends QueuedIntentService {
    public DrinkLogCrudForegroundService() {super("DrinkLogForegroundCrudService");}

    @Override
    public final void onHandleIntent(Intent intent) {
        DrinkLogCrud.handleIntent(this.getApplicationContext(), intent, AnalyticsLogger.getState(), this.pendingCallbacks);
    }

    @Override
    public final void beforeHandleIntent(Intent intent, int startId) {
        DrinkLogCrud.readDayTotal(intent, this.pendingDays == null ? null : this.pendingDays.get(startId));
        DrinkLogCrud.initPartners(this.getApplicationContext(), this.pendingCallbacks);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if(Build.VERSION.SDK_INT >= 26) {
            // The foreground notification is posted under id 7 both in onCreate and in
            // onStartCommand, so the service goes foreground when created and again on each start.
            this.startForeground(7,
                    DrinkNotifications.createMiscNotification(this.getApplicationContext()));
        }
        this.startWorker();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT >= 26) {
            this.startForeground(7,
                    DrinkNotifications.createMiscNotification(this.getApplicationContext()));
        }
        String tag = DrinkLogCrud.TAG;
        boolean isDrinkTaskMainIntent = intent.getBooleanExtra("drinklogcrud.dodboperation", false);
        if(isDrinkTaskMainIntent) {
            // Remember the diary day of each database operation by its start id
            long today = intent.getLongExtra("drinklogcrud.drinklog.diarydayday",
                    -5364666000000L);
            if(this.pendingDays == null) this.pendingDays = new SparseArray<>();
            this.pendingDays.put(startId, today);
        }
        if(this.pendingFlags == null) this.pendingFlags = new SparseBooleanArray();
        this.pendingFlags.put(startId, true);
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes the system redeliver the same intent if the process is
        // killed before the service stops for it.
        return START_REDELIVER_INTENT;
    }
}
