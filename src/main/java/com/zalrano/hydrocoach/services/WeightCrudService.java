/*
 * Background queued service that hands each intent it handles to WeightSyncHub.handleWeightIntent
 * with the application context; onCreate starts the worker after the base class setup.
 */
package com.zalrano.hydrocoach.services;

import android.content.Intent;

import background.QueuedIntentService;

import app.sync.WeightSyncHub;

public class WeightCrudService extends QueuedIntentService {
    public WeightCrudService() {
        super("WeightCrudService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        WeightSyncHub.handleWeightIntent(this.getApplicationContext(), intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.startWorker();
    }
}
