/*
 * Same flow as PeripheryUpdateAllJobService, but the WidgetUpdater gets only the
 * UPDATE_PERMA_NOTIFICATION and UPDATE_ALL_WIDGETS keys, without the scheduling keys. An
 * AnalyticsHelper built from this service and the job parameters is passed as the run's callback.
 */
package com.zalrano.hydrocoach.services;

import bundles.ReminderBundles;

import periphery.WidgetUpdater;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;

import app.analytics.AnalyticsHelper;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class PeripheryUpdatePeriodicJobService extends JobService {
    public PeripheryUpdatePeriodicJobService() {
        super();
    }

    public WidgetUpdater updateTask = null;

    @Override
    public final boolean onStartJob(JobParameters params) {
        // Only one update runs per service instance, so a start during a running update returns
        // false.
        if(this.updateTask != null && this.updateTask.running) return false;
        Bundle bundle = ReminderBundles.create("UPDATE_PERMA_NOTIFICATION", "UPDATE_ALL_WIDGETS",
                true, true);

        this.updateTask = new WidgetUpdater(bundle);
        this.updateTask.run(this.getApplicationContext(), "PeripheryUpdatePeriodicJobService",
                new AnalyticsHelper(this, params, 15, false));
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        if(this.updateTask != null) {this.updateTask.cancel(); this.updateTask.listener = null; this.updateTask = null;}
        return true;
    }
}
