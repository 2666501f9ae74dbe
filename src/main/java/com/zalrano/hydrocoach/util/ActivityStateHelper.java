/*
 * Static helpers that drop device-side state: pending notifications, scheduled jobs and the widget
 * caches in app.prefs2.AppPreferences. refresh schedules the weather sync for the given reminder
 * settings.
 */
package com.zalrano.hydrocoach.util;

import android.app.job.JobScheduler;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;

/**
 * Clears what the app keeps of the user's data on the device before the data is rewritten (the
 * beta layout's conversion); written from its caller, with only the members it calls.
 */
public final class ActivityStateHelper {

    private ActivityStateHelper() {
    }

    /** The app's notifications (reminders, the permanent one), which show the old data. */
    public static void clearPending(Context context) {
        // Cancels every notification this app has posted, whatever its id or channel.
        NotificationManagerCompat.from(context).cancelAll();
    }

    /** The app's scheduled jobs (reminders, widget and partner updates); the app plans them anew when it runs. */
    public static void clearTasks(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getSystemService may return null; nothing is cancelled then.
        if (scheduler != null) {
            // Cancels every job scheduled under this app.
            scheduler.cancelAll();
        }
    }

    /** The widgets' cached cups and pages, read again from the preferences when next needed. */
    public static void clearCache(Context context) {
        app.prefs2.AppPreferences prefs = app.prefs2.AppPreferences.getInstance(context);
        // Sets the three cache fields of the shared preferences instance to null.
        prefs.proPieCupSizeCache = null;
        prefs.widget1x1CupSizeCache = null;
        prefs.viewFlipperPageCache = null;
    }

    /** The automatic weather's next update is planned before the next reminder window starts. */
    public static void refresh(Context context, ReminderSettings settings) {
        com.bumptech.glide.HydroCoachUtils.scheduleWeatherSync(context, settings);
    }
}
