/*
 * Builds the app's notifications and launch intents. The channels are created before any
 * notification is built on them; foreground services get an ongoing notification; an exported file
 * gets open and share choosers plus an export-done notification offering both. It also resets the
 * session's launch data in AnalyticsLogger and closes the app's other tasks.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.R;

import org.joda.time.DateTime;

import app.notification.DrinkNotifications;
import app.reminder.AnalyticsLogger;
import util.ValueUtils;

/**
 * Launch helpers of the first Firebase version's screens and services; written from their callers,
 * on the app's notifications (app.notification.DrinkNotifications).
 */
public final class ActivityLaunchHelper {

    private ActivityLaunchHelper() {
    }

    /** The channels the app's notifications are posted in (the miscellaneous channel of progress and exports). */
    public static void createNotificationChannels(Context context) {
        DrinkNotifications.createMiscChannel(context);
    }

    /** A quiet ongoing notification of a foreground service (title, text, icon), in the miscellaneous channel. */
    public static Notification createNotification(Context context, int titleRes, int textRes, int iconRes) {
        // Called every time, so the miscellaneous channel exists before a notification is built on
        // it.
        createNotificationChannels(context);
        return new NotificationCompat.Builder(context, DrinkNotifications.CHANNEL_ID_MISC)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(textRes))
                .setSmallIcon(iconRes)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setLocalOnly(true)
                .build();
    }

    /** A chooser to view the exported file, or null when no app opens it. */
    public static Intent getOpenIntent(Activity activity, Uri file) {
        return DrinkNotifications.createCsvViewIntent(activity, file);
    }

    /** A chooser to send the exported file of the range, or null when no app takes it. */
    public static Intent getShareIntent(Activity activity, Uri file, DateTime from, DateTime to) {
        return DrinkNotifications.createShareIntent(activity, file, from, to);
    }

    /**
     * Posts the "export done" notification before the file opens, so the file can be opened (or
     * sent) again from there; only while notifications are enabled.
     */
    public static void prepareLaunch(Activity activity, Uri file, DateTime from, DateTime to) {
        Intent openIntent = getOpenIntent(activity, file);
        Intent shareIntent = getShareIntent(activity, file, from, to);
        NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
        // Nothing is posted when neither chooser has an app or when the user has turned
        // notifications off for the app.
        if ((openIntent == null && shareIntent == null) || !manager.areNotificationsEnabled()) {
            return;
        }
        createNotificationChannels(activity);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, DrinkNotifications.CHANNEL_ID_MISC)
                .setSmallIcon(R.drawable.ic_stat_export)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setLocalOnly(true)
                .setColor(ContextCompat.getColor(activity, R.color.palette_green))
                .setContentTitle(activity.getString(R.string.statistic_export_done_title,
                        String.valueOf(ValueUtils.daysBetween(from.getMillis(), to.getMillis())),
                        activity.getString(R.string.statistic_export_days_unit)))
                .setContentText(activity.getString(R.string.statistic_export_done_text))
                .setContentIntent(PendingIntent.getActivity(activity, 57, openIntent != null ? openIntent : shareIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The share action is added only when the tap already opens the file; otherwise the tap
        // itself shares it.
        if (openIntent != null && shareIntent != null) {
            // The request codes 57 and 56 differ so the two PendingIntents do not replace each
            // other. FLAG_UPDATE_CURRENT puts a later export's file into the existing ones.
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_share_24dp, activity.getString(R.string.share),
                    PendingIntent.getActivity(activity, 56, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
        }
        // A fixed notification id means a new export replaces the previous export notification
        // instead of adding another.
        manager.notify(2, builder.build());
    }

    /** Forgets what the running session was launched with (a notification's or widget's drink). */
    public static void clearLaunchExtras(Context context) {
        // Resets two fields of the shared AnalyticsLogger singleton; the context is not used.
        AnalyticsLogger logger = AnalyticsLogger.getInstance();
        logger.launchedFromIntent = false;
        logger.lastAddedDrinkKey = null;
    }

    /** Closes the app's other tasks (a screen opened from a widget or notification), keeping the caller's. */
    public static void clearTaskStack(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        // Without an Activity there is no own task to keep, and -1 stands for that.
        int ownTaskId = context instanceof Activity ? ((Activity) context).getTaskId() : -1;
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            // Each task is compared by its persistent id, and every task that differs is finished
            // and removed.
            if (task.getTaskInfo().persistentId != ownTaskId) {
                task.finishAndRemoveTask();
            }
        }
    }

    /** The channel of the drink reminders ("drink-notification"), whose settings page the user may open. */
    public static void ensureNotificationChannels(Context context) {
        DrinkNotifications.createReminderChannel(context);
    }
}
