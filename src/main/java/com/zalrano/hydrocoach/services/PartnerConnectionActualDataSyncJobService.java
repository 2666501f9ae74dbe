/*
 * Job form of the partner data sync. It records the start time in preferences, then starts a
 * SyncManager over the stored providers and keeps the job open, passing a TaskDispatcher built
 * from this service to the sync. The same SyncManager instance is reused across runs, and a run
 * that arrives while it is still syncing is declined.
 */
package com.zalrano.hydrocoach.services;

import app.util.ConverterHelper;

import app.bratevel.SyncManager;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bumptech.glide.HydroCoachUtils;

import app.dispatch3.TaskDispatcher;
import app.handlers.ProfileStore;
import app.prefs2.AppPreferences;

import logging.ErrorLogger;

import util.ValueUtils;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class PartnerConnectionActualDataSyncJobService extends JobService {
    public PartnerConnectionActualDataSyncJobService() {
        super();
    }

    public static final String syncTag = ValueUtils.makeLogTag("PartnerConnectionActualDataSyncJobService");
    public SyncManager syncTask = null;

    @Override
    public final boolean onStartJob(JobParameters params) {
        // The job ends at once when the sync tag is not enabled or HydroCoachUtils.isProVersionInstalled returns true.
        if(!ErrorLogger.isEnabled(this.getApplicationContext(), syncTag) || HydroCoachUtils.isProVersionInstalled(this.getApplicationContext())) return false;
        AppPreferences appPrefs = AppPreferences.getInstance(this.getApplicationContext());
        appPrefs.partnerConnectionLastActualDataSyncStarted = System.currentTimeMillis();
        // The in-memory field and the stored preference are written together, and before the
        // provider check, so the start time is recorded even when there is nothing to sync.
        appPrefs.prefs.edit().putLong("PartnerConnectionLastActualDataSyncStarted", appPrefs.partnerConnectionLastActualDataSyncStarted).apply();
        if(ProfileStore.getConnectedProviders(this.getApplicationContext()).isEmpty()) return false;
        if(this.syncTask == null) this.syncTask = new SyncManager();
        if(this.syncTask.running) return false;

        this.syncTask.start(this.getApplicationContext(), ProfileStore.getProviders(this.getApplicationContext()),
                System.currentTimeMillis(), params, new TaskDispatcher(this, 2));
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        if(this.syncTask != null) this.syncTask.stop();
        // Returning false means a stopped sync is not rescheduled by the system.
        return false;
    }
}
