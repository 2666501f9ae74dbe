/*
 * Job that refreshes everything in one pass. It builds a ReminderBundles request with the
 * SCHEDULE_DRINK_REMINDER and SCHEDULE_PERMA_DATA_UPDATE keys and adds flags for all widgets and
 * the perma notification. It then runs the request through a new WidgetUpdater whose
 * UpdateAllCallback holds this service and the job parameters.
 */
package com.zalrano.hydrocoach.services;

import bundles.ReminderBundles;

import periphery.WidgetUpdater;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;

import updates.UpdateAllCallback;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class PeripheryUpdateAllJobService extends JobService {
    public PeripheryUpdateAllJobService() {
        super();
    }

    public WidgetUpdater updateTask = null;

    @Override
    public final boolean onStartJob(JobParameters params) {
        if(this.updateTask != null && this.updateTask.running) return false;
        Bundle bundle = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE",
                true, true);
        bundle.putBoolean("UPDATE_ALL_WIDGETS", true);
        bundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);

        this.updateTask = new WidgetUpdater(bundle);
        this.updateTask.run(this.getApplicationContext(), "PeripheryUpdateAllJobService",
                new UpdateAllCallback(this, params, 14, false));
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // Stopping cancels the update, clears its listener and drops the task; returning true asks
        // the system to reschedule the job.
        if(this.updateTask != null) {this.updateTask.cancel(); this.updateTask.listener = null; this.updateTask = null;}
        return true;
    }
}
