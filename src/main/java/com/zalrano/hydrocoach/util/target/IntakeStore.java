/*
 * Static helpers that write a day's settings together with the value they replace. Targets go
 * through ProfileStore.save, and weather goes through HydroCoachUtils.saveDayWeather. Pregnancy
 * and nursing flags are written by saveFlag under their own Firebase nodes, keyed by date.
 */
package com.zalrano.hydrocoach.util.target;

import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.utils.data.DataSource;

import java.util.Timer;

import app.handlers.ProfileStore;
import app.reminder.AnalyticsLogger;
import app.sync.SyncListener;
import app.sync.SyncTask;

/**
 * Stores what the first Firebase version's settings pages change for a day, as the app's own pages store it: the
 * day's target, weather, pregnancy and nursing, each with the value it replaces.
 */
public class IntakeStore {

    /** The day's target; the one it replaces holds for the next day when nothing is stored there (ProfileStore.save). */
    public static void update(DataSource day, DailySummary target, DailySummary previous) {
        ProfileStore.save(day.window, target, previous);
    }

    public static void saveDailyTarget(DataSource day, DailySummary target, DailySummary previous) {
        update(day, target, previous);
    }

    /** The day's weather; the one it replaces holds for the next day when nothing is stored there. */
    public static void saveWeather(DataSource day, WeatherData weather, WeatherData previous) {
        com.bumptech.glide.HydroCoachUtils.saveDayWeather(day.window, weather, previous);
    }

    public static void update(DataSource day, PregnancyEntity pregnancy, PregnancyEntity previous) {
        // Pregnancy and nursing differ only in the node name and the kind number handed on to the
        // sync listener and task; the Safely getters turn each entity into a plain boolean.
        saveFlag(day, "prgnc", PregnancyEntity.getPregnantSafely(pregnancy), PregnancyEntity.getPregnantSafely(previous), 1);
    }

    public static void update(DataSource day, NursingEntity nursing, NursingEntity previous) {
        saveFlag(day, "nrsg", NursingEntity.getNursingSafely(nursing), NursingEntity.getNursingSafely(previous), 0);
    }

    /** The flag from the day on; the day before keeps the value from before the change when it holds none. */
    private static void saveFlag(DataSource day, String node, boolean value, boolean previous, int kind) {
        // The day before is looked at only when the window's next window has a positive duration.
        // A SyncListener on that date's node receives the previous value, and when timers are in
        // use a SyncTask with the same timer, reference, listener and value is scheduled after 500
        // ms.
        if (day.window.nextWindow.toDurationMillis() > 0) {
            Timer timer = new Timer();
            DatabaseReference ref = FirebaseRefs.getReference(node).child(FirebaseRefs.getDateKey(day.getDay().minusDays(1)));
            SyncListener listener = new SyncListener(timer, ref, previous, kind);
            if (AnalyticsLogger.useTimers()) {
                timer.schedule(new SyncTask(timer, ref, listener, previous, kind), 500);
            }
            // The listener is registered whether or not the timer task was scheduled.
            ref.addValueEventListener(listener);
        }
        // The new value is always written under the day's own date key, after any listener for the
        // day before has been attached.
        FirebaseRefs.getReference(node).child(FirebaseRefs.getDateKey(day.getDay())).setValue(value);
    }
}
