/*
 * Job scheduled by DrinkReminderReceiver that runs a WidgetUpdater with the
 * SCHEDULE_DRINK_REMINDER and SHOW_DRINK_NOTIFICATION keys. A ReminderTaskCallback holding this
 * service and the job parameters is its listener. A start while the previous task runs is
 * declined, and onStopJob cancels the task and returns true to ask for a reschedule.
 */
package com.zalrano.hydrocoach.services;

import bundles.ReminderBundles;

import periphery.WidgetUpdater;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;

import handlers.ReminderTaskCallback;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class ShowDrinkReminderJobService extends JobService {
    public WidgetUpdater reminderTask = null;

    public ShowDrinkReminderJobService() {
        super();
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        if(this.reminderTask != null && this.reminderTask.running) return false;
        Bundle bundle = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SHOW_DRINK_NOTIFICATION",
                true, true);

        // Each accepted start builds a fresh WidgetUpdater.
        this.reminderTask = new WidgetUpdater(bundle);
        this.reminderTask.run(this.getApplicationContext(), "ShowDrinkReminderJobService",
                new ReminderTaskCallback(this, params, 12, false));
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        if(this.reminderTask != null) {this.reminderTask.cancel(); this.reminderTask.listener = null; this.reminderTask = null;}
        return true;
    }
}
