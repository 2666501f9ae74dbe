/*
 * Shows a re-engagement notification when the scheduled broadcast arrives and the app has not been
 * launched yet. It logs that the notification was shown and asks
 * HydroCoachUtils.scheduleReengagement to schedule the next one. The notification opens
 * MainActivity with the delay and source as extras, and it is posted only if notifications are
 * enabled. The analytics event and the rescheduling happen either way.
 */
package com.zalrano.hydrocoach.receiver;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics.AnalyticsHelper;
import app.notification.DrinkNotifications;
import app.prefs2.AppPreferences;

import com.bumptech.glide.HydroCoachUtils;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;

public class ReengagementReveiver extends BroadcastReceiver {
    public static final int defaultCode = 0;

    public ReengagementReveiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(context == null || intent == null || TextUtils.isEmpty(intent.getAction())) return;
        if(intent.getAction().equals("hydrocoach.action.REENGAGE")) {
            AppPreferences appPrefs = AppPreferences.getInstance(context);
            // A launch count above zero means the app has been opened, so nothing is shown, logged
            // or rescheduled.
            if(appPrefs.getAppLaunchCount() <= 0) {
                String reengageTitle = null;
                String reengageBody = null;
                int reengageAfterXDays = -1;
                String reengageSource = null;
                // The title falls back to a string resource when it is null or empty.
                if(reengageTitle == null || TextUtils.isEmpty(reengageTitle)) {
                    reengageTitle = context.getString(R.string.title_reengagement_noti);
                }
                // A fallback body also sets the source to "empty", the value later sent both in
                // the activity extras and in the analytics bundle.
                if(reengageBody == null || TextUtils.isEmpty(reengageBody)) {
                    reengageSource = "empty";
                    reengageBody = context.getString(R.string.cancel_anytime);
                }

                String channelId = DrinkNotifications.CHANNEL_ID_DRINK;
                NotificationManagerCompat sender = NotificationManagerCompat.from(context);
                // With notifications disabled the post is skipped, but the event below is still
                // logged and the next broadcast is still scheduled.
                boolean notificationRequired = sender.areNotificationsEnabled();
                if(notificationRequired) {
                    Intent createLog = MainActivity.createIntent(context, 2);
                    createLog.putExtra("reengagement_noti_days", reengageAfterXDays);
                    createLog.putExtra("reengagement_noti_source", reengageSource);

                    // The app may never have been opened, so the channel may not exist yet.
                    DrinkNotifications.createReminderChannel(context);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                    builder.setContentTitle(reengageTitle);
                    builder.setCategory("status");
                    builder.setColor(ContextCompat.getColor(context, 2131100091));
                    builder.setPriority(0);
                    builder.setContentText(reengageBody);
                    builder.setSmallIcon(R.drawable.ic_native_logo);
                    // Request code 1018 with FLAG_UPDATE_CURRENT makes a repeat notification reuse
                    // one PendingIntent and refresh its extras. FLAG_IMMUTABLE keeps the intent
                    // fixed once it is handed out.
                    builder.setContentIntent(PendingIntent.getActivity(context, 1018, createLog,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    builder.setAutoCancel(true);
                    // The fixed notification id 4 means a later re-engagement replaces an earlier
                    // one that is still showing.
                    sender.notify(4, builder.build());
                }
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(context);
                Bundle bundle = new Bundle();
                bundle.putInt("reengage_days_since_install", reengageAfterXDays);
                bundle.putString("reengage_source", reengageSource);
                analytics.logEvent(bundle, "reengagement_shown");

                HydroCoachUtils.scheduleReengagement(context, "ReengagementService");
            }
        }
    }
}
