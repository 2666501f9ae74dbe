/*
 * Converts a picked time of day into milliseconds since midnight and writes it as the window start
 * or end for all seven weekdays in one multi-path update. It then starts the periphery service to
 * reschedule the drink reminder and perma data update and to refresh all widgets and the permanent
 * notification. The context, day and mode are fixed when the listener is built.
 */
package app.paywall;

import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import android.app.TimePickerDialog;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;

import java.util.HashMap;

import bundles.ReminderBundles;
import dates.DateKeys;

/**
 * The diary pie's reminder window pickers (DiaryDayPieFragment): they are offered only while every
 * weekday has the same window, so the picked time becomes the start (mode 0) or the end (mode 1)
 * of the window of all seven days, under users/&lt;uid&gt;/prf/rmdr/tms. The reminders and the
 * widgets are then scheduled anew, as after the reminding times screen.
 */
public final class TimeChangeListener implements TimePickerDialog.OnTimeSetListener {
    public final Context context;
    /** The shown day's day of the week (1 Monday to 7 Sunday). */
    public final int argument;
    public final int mode;

    public TimeChangeListener(Context context, int dayOfWeek, int mode) {
        this.context = context;
        this.argument = dayOfWeek;
        this.mode = mode;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Example: 7:30 gives 7*3600000 + 30*60000 = 27000000 ms; the largest value, 23:59, is
        // 86340000, well within int range.
        int millisOfDay = hourOfDay * 3600000 + minute * 60000;
        // Any mode other than 0 writes the end field.
        String field = this.mode == 0 ? DailyReminderTime.START_MILLIS_OF_DAY_KEY : DailyReminderTime.END_MILLIS_OF_DAY_KEY;
        HashMap<String, Object> update = new HashMap<>();
        // Keys are relative paths of the form dayKey/field, so updateChildren changes only that
        // field under each day and leaves the day's other fields as they are.
        for (int day = 1; day <= 7; day++) {
            update.put(DateKeys.dayOfWeekKey(day) + "/" + field, millisOfDay);
        }
        // The write is not awaited: the service is started straight after, whether or not the
        // update has reached the database.
        UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("tms").updateChildren(update);

        // Both the reminder schedule and the data-update schedule are requested in the same
        // bundle, and the widget and notification flags are added to it.
        Bundle schedule = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
        schedule.putBoolean("UPDATE_ALL_WIDGETS", true);
        schedule.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
        Context appContext = this.context.getApplicationContext();
        appContext.startService(UpdatePeripheryService.createIntent(appContext, schedule));
    }
}
