/*
 * Turns a tap on a drink-log notification action into a background database write. On API 26 and
 * later it first reposts the same notification id as an ongoing "work in progress" notice. It then
 * hands the intent's extras to DrinkLogCreateJobService as transient job extras, and that job
 * service runs the log creation. Intents without a notification id, or on older API levels, do
 * nothing.
 */
package com.zalrano.hydrocoach.receiver;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

import app.widget.intent.DrinkLogCrud;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.DrinkLogCreateJobService;

public class NotificationActionReceiver extends BroadcastReceiver {
    public NotificationActionReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(context == null || intent == null || TextUtils.isEmpty(intent.getAction())) return;
        if("hydrocoach.action.CREATE_DRINK_LOG".equals(intent.getAction())) {
            if(Build.VERSION.SDK_INT >= 26) {
                // -1 is the sentinel for a missing extra. The notification to replace is found
                // only by this id, so without it the whole path is skipped.
                int notificationId = intent.getIntExtra("noti_action.noti_id", - 1);
                if(notificationId != - 1) {
                    // Replace the tapped notification with a "work in progress" one while the log is created
                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, "perma-notification-1");
                    builder.setCategory("alarm");
                    builder.setColor(ContextCompat.getColor(context, 2131100099));
                    builder.setPriority(0);
                    builder.setSmallIcon(R.drawable.ic_drink_water_24dp);
                    // With no content intent, and ongoing without auto-cancel, the user cannot tap
                    // or swipe away the progress notice while the job is pending.
                    builder.setContentIntent(null);
                    builder.setShowWhen(true);
                    // ongoing, not cancelled by a tap
                    builder.setOngoing(true);
                    builder.setAutoCancel(false);
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.noti_drink_rv_layout);
                    remoteViews.setTextViewText(R.id.drink_log_message, context.getString(R.string.title_work_in_progress) + " ...");
                    builder.setCustomContentView(remoteViews);
                    // Posting under the same id replaces the tapped notification in place instead
                    // of adding a second one.
                    NotificationManagerCompat.from(context).notify(notificationId, builder.build());

                    Bundle extras = intent.getExtras();
                    String drinklogcrud_operationId = DrinkLogCrud.TAG;
                    ComponentName serviceTask = new ComponentName(context, DrinkLogCreateJobService.class);
                    // Transient extras are not persisted with the job, so they carry the original
                    // intent's extras only for this scheduling; job id 12469 pairs with the cancel
                    // below.
                    JobInfo drinkLogCreateJob = new JobInfo.Builder(12469,
                            serviceTask)
                            .setTransientExtras(extras)
                            .setMinimumLatency(1)
                            .setOverrideDeadline((1 + 1000))
                            .build();
                    JobScheduler drinkLogCreateJobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    if(drinkLogCreateJobScheduler != null) {
                        // Cancel then schedule keeps a single pending creation job under id 12469.
                        drinkLogCreateJobScheduler.cancel(12469);
                        drinkLogCreateJobScheduler.schedule(drinkLogCreateJob);
                    }
                }
            }
        }
    }
}
