/*
 * Background counterpart of DrinkLogCrudForegroundService, without the foreground notification. It
 * queues DrinkLogCrud intents and, in onStartCommand, records the diary day of each database
 * operation and a pending flag by start id. beforeHandleIntent reads the day back by that id
 * before onHandleIntent runs the operation.
 */
package com.zalrano.hydrocoach.services;

import app.widget.intent.DrinkLogCrud;

import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.reminder.AnalyticsLogger;

import background.QueuedIntentService;

public class DrinkLogCrudService extends QueuedIntentService {
    public DrinkLogCrudService() {super("DrinkLogCrudService");}

    @Override
    public final void onHandleIntent(Intent intent) {
        DrinkLogCrud.handleIntent(this.getApplicationContext(), intent, AnalyticsLogger.getState(), this.pendingCallbacks);
    }

    @Override
    public final void beforeHandleIntent(Intent intent, int startId) {
        // pendingDays is created only when a database operation arrives, so it may still be null
        // here, and then a null day is passed.
        DrinkLogCrud.readDayTotal(intent, this.pendingDays == null ? null : this.pendingDays.get(startId));
        DrinkLogCrud.initPartners(this.getApplicationContext(), this.pendingCallbacks);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.startWorker();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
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
        // START_REDELIVER_INTENT asks the system to redeliver the intent if the process is killed
        // first.
        return START_REDELIVER_INTENT;
    }
}
