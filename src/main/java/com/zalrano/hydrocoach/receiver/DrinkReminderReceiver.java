/*
 * Handles two custom broadcast actions for drink reminders. The show action, on API 26 and later,
 * schedules ShowDrinkReminderJobService through JobScheduler instead of doing the work in the
 * receiver. The dismiss action logs an analytics event.
 */
package com.zalrano.hydrocoach.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalrano.hydrocoach.services.ShowDrinkReminderJobService;

import app.analytics.AnalyticsHelper;

public class DrinkReminderReceiver extends BroadcastReceiver {
    public static final int defaultCode = 0;

    public DrinkReminderReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(context == null || intent == null || TextUtils.isEmpty(intent.getAction())) return;
        switch(intent.getAction()) {
            case "hydrocoach.action.SHOW_DRINK_NOTI":
                // Below API 26 the show action does nothing here.
                if(Build.VERSION.SDK_INT >= 26) {
                    ComponentName reminderTask = new ComponentName(context, ShowDrinkReminderJobService.class);
                    // The fixed job id 12468 ties this schedule to the cancel below, and the job
                    // may run 5 to 10 seconds after the broadcast.
                    JobInfo drinkReminderNotiTask = new JobInfo.Builder(12468,
                            reminderTask)
                            .setMinimumLatency((5) * 1000L) /*5 s*/
                            .setOverrideDeadline((10) * 1000L) /*10 s*/
                            .build();
                    JobScheduler drinkReminderTaskScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    if(drinkReminderTaskScheduler != null) {
                        // Cancelling first means a burst of broadcasts leaves at most one pending
                        // job with this id.
                        drinkReminderTaskScheduler.cancel(12468);
                        drinkReminderTaskScheduler.schedule(drinkReminderNotiTask);
                    }
                }
                break;
            case "hydrocoach.action.DISMISSED_DRINK_NOTI":
                // The null bundle logs the dismiss event with no parameters.
                AnalyticsHelper.initInstance(context).logEvent(null, "drink_noti_dismiss");
                break;
        }
    }
}
