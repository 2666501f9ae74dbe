/*
 * Schedules the app's older alarms through AlarmManager as RTC alarms, which fire when the device
 * is next awake rather than waking it. The weather alarm always uses the same PendingIntent,
 * whether one-shot or repeating, so setting one replaces the other and cancel removes whichever is
 * pending. The re-engagement alarm has its own request code, so it stays separate. Reminder and
 * periodic update calls go to TimerUtils.
 */
package com.zalrano.hydrocoach.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.receiver.ReengagementNotificationReceiver;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.weather.service.WeatherService;

import java.util.concurrent.TimeUnit;

/**
 * The older alarms: the periodic widget and notification update and the drink reminder (through TimerUtils),
 * the weather update of the daily target, and the weekly re-engagement notice.
 */
public class ReminderScheduler {

    private static final int REQUEST_WEATHER = 3;
    private static final int REQUEST_REENGAGEMENT = 4;

    public static void schedule(Context context) {
        TimerUtils.startPermaDataUpdate(context);
    }

    public static void cancelReminders(Context context) {
        TimerUtils.stopDrinkReminder(context);
    }

    private static PendingIntent weatherIntent(Context context) {
        // FLAG_UPDATE_CURRENT refreshes the time extra on the one matching PendingIntent, so the
        // extra holds the moment this intent was made, not the moment the alarm fires.
        return PendingIntent.getService(context, REQUEST_WEATHER, new Intent(context, WeatherService.class)
                .putExtra("com.zalrano.hydrocoach.EXTRA_WEATHER_TIME", System.currentTimeMillis()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The weather update runs at the given time. */
    public static void schedule(Context context, long time) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, time, weatherIntent(context));
    }

    public static void cancel(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(weatherIntent(context));
    }

    /** The weather is fetched now and then once a day. */
    public static void enableAutoWeather(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, weatherIntent(context));
    }

    public static void disableAutoWeather(Context context) {
        // The cancel covers both the one-shot and the repeating weather alarm, as they share the
        // PendingIntent; the stored retry count then goes back to 0.
        cancel(context);
        AppSettings.getInstance(context).setWeatherRetries(0);
    }

    /** The re-engagement notice comes again in a week, naming what scheduled it. */
    public static void schedule(Context context, String source) {
        // Calling this again before the alarm fires replaces the pending alarm: it moves to seven
        // days after the new call and carries the new source.
        Intent intent = new Intent(context, ReengagementNotificationReceiver.class)
                .setAction("com.zalrano.hydrocoach.REENGAGEMENT_NOTI")
                .putExtra("reengagement_noti_days", 7)
                .putExtra("reengagement_noti_source", source);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7),
                PendingIntent.getBroadcast(context, REQUEST_REENGAGEMENT, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
