package com.zalrano.hydrocoach.services;

import app.util.ConverterHelper;

import app.bratevel.SyncManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bumptech.glide.HydroCoachUtils;

import app.handlers.ProfileStore;
import app.prefs2.AppPreferences;

import logging.ErrorLogger;

import reminder2.Dispatcher2;

import util.ValueUtils;

/**
 * Started-service form of the partner sync; an early exit stops with its own start id, and one while
 * a sync runs with that sync's, as stopSelf(int) stops the service only for the newest start id.
 */
public class PartnerConnectionActualDataSyncService extends Service {
    public static final String syncTag = ValueUtils.makeLogTag("PartnerConnectionActualDataSyncService");
    public SyncManager syncTask = null;

    public PartnerConnectionActualDataSyncService() {
        super();
    }

    @Override
    public final void onDestroy() {
        // Stops a sync that is still in progress when the service is destroyed.
        if(this.syncTask != null) this.syncTask.stop();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null || TextUtils.isEmpty(intent.getAction()) ||
                !intent.getAction().equals("partner.action.sync")) {

            this.stopSelf(startId);
            return START_NOT_STICKY;
        }
        if(!ErrorLogger.isEnabled(this.getApplicationContext(), syncTag) || HydroCoachUtils.isProVersionInstalled(this.getApplicationContext())) {
            this.stopSelf(startId);
            return START_NOT_STICKY;
        }
        AppPreferences appPrefs = AppPreferences.getInstance(this.getApplicationContext());
        // The start time is saved in memory and in preferences before the transaction check, so it
        // is recorded even when no sync follows.
        appPrefs.partnerConnectionLastActualDataSyncStarted = System.currentTimeMillis();
        appPrefs.prefs.edit().putLong("PartnerConnectionLastActualDataSyncStarted", appPrefs.partnerConnectionLastActualDataSyncStarted).apply();
        if(ProfileStore.getConnectedProviders(this.getApplicationContext()).isEmpty()) {
            this.stopSelf(startId);
            return START_NOT_STICKY;
        }
        if(this.syncTask == null) this.syncTask = new SyncManager();
        // A sync still running makes this start a no-op. It stops with the running sync's start id:
        // stopSelf with this newest id would stop the service, and onDestroy would cancel that sync.
        if(this.syncTask.running) {
            this.stopSelf((Integer) this.syncTask.syncState.owner);
            return START_NOT_STICKY;
        }

        // The start id goes to the sync task because this method returns before the sync ends.
        this.syncTask.start(this.getApplicationContext(), ProfileStore.getProviders(this.getApplicationContext()),
                System.currentTimeMillis(), startId, new Dispatcher2(this, 27));
        // START_NOT_STICKY means a killed process does not restart the sync.
        return START_NOT_STICKY;
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        // The deprecated onStart forwards here so both entry points share the same checks.
        this.onStartCommand(intent, 1, startId);
    }
}
