/*
 * Schedules AlarmManager broadcasts to the drink reminder and PermaData update receivers and
 * cancels the main reminder. Each PendingIntent is told apart by its request code: 0 is the main
 * reminder, 1 the snooze and 2 the PermaData updates. An alarm set with an equal PendingIntent
 * replaces the earlier one, so these codes decide which schedules can coexist. The three start
 * methods other than the single update do nothing unless the account is authenticated and setup is
 * done.
 */
package com.zalrano.hydrocoach.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver;
import com.zalrano.hydrocoach.receiver.PermaDataUpdateReceiver;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.Calendar;
import java.util.Date;

import static com.zalrano.hydrocoach.util.LogUtils.makeLogTag;

public class TimerUtils {

    private static final String TAG = makeLogTag(TimerUtils.class);

    /* start the drink reminder for the next interval */
    public static void startDrinkReminder(Context context) {
        if(AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {

            // Request code 0 must match stopDrinkReminder so that cancel finds this alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, DrinkReminderReceiver.class), 0);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at the wall-clock millisecond time that HydrationUtils
            // computes for the next interval start.
            am.set(AlarmManager.RTC_WAKEUP, HydrationUtils.getNextIntervalStartDateTime(context), pi);

        }
    }

    /* start the drink reminder snooze notification after the given time interval */
    public static void startDrinkReminderSnooze(Context context, int snoozeMinutes) {
        if(AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {
            // Example: at 10:00 with snoozeMinutes 15 the alarm is set for 10:15 local time.
            Calendar snoozeCal = Calendar.getInstance();
            snoozeCal.setTime(new Date());
            snoozeCal.add(Calendar.MINUTE, snoozeMinutes);
            // Code 1 keeps the snooze separate from the main reminder, so neither replaces the
            // other and stopDrinkReminder leaves the snooze in place.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1,
                    new Intent(context, DrinkReminderReceiver.class), 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, snoozeCal.getTimeInMillis(), pi);

        }
    }

    /* start the repeating PermaData update receiver */
    public static void startPermaDataUpdate(Context context) {
        if(AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {
            PendingIntent pi = PendingIntent.getBroadcast(context, 2,
                    new Intent(context, PermaDataUpdateReceiver.class), 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Fires right away and then every 60,000 ms. Plain RTC does not wake a sleeping
            // device; the alarm waits until it is next awake.
            am.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis(), 1000 * 60, pi);
        }
    }

    /* start a single PermaData update */
    public static void startSinglePermaDataUpdate(Context context) {
            // Uses the same code 2 and receiver as the repeating update, so setting it replaces a
            // scheduled repeating alarm with this one-shot. There is no account check here.
            PendingIntent pi = PendingIntent.getBroadcast(context, 2,
                    new Intent(context, PermaDataUpdateReceiver.class), 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, System.currentTimeMillis(), pi);
    }

    /* stop the drink reminder */
    public static void stopDrinkReminder(Context context) {

        // Rebuilt with the same request code, receiver and flags so that it equals the
        // PendingIntent from startDrinkReminder, which cancel requires.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(context, DrinkReminderReceiver.class), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

    }

}
