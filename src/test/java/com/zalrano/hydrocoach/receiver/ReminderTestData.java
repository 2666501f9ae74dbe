/*
 * Shared setup for the reminder and service tests. signInWithReminder resets the test database and
 * auth, signs in user u1, and writes a goal, one cup and the notification and reminder
 * preferences. It then idles so the writes land, and reloads the session. user() gives the path
 * the app and the tests read under. reminderAlarm picks the drink-reminder alarm out of all
 * scheduled alarms, and paramsFor/jobParameters build the JobParameters a job service needs when a
 * test starts it by hand.
 */
package com.zalrano.hydrocoach.receiver;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.joda.time.DateTime;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

import app.reminder.AnalyticsLogger;
import dates.DateKeys;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in user with a goal, one cup and reminder settings in the local database, for the reminder tests. */
public final class ReminderTestData {
    /**
     * The id every test signs in with and writes under.
     */
    static final String UID = "u1";
    /** 2000 ml in the database's micro-millilitres. */
    static final long GOAL = 2_000_000_000L;
    /**
     * 250 ml in micro-millilitres; the cup id c1 refers to it.
     */
    static final long CUP = 250_000_000L;

    private ReminderTestData() {
    }

    public static DatabaseReference user() {
        // Builds users/<UID> from the root each time, so it follows the database instance that
        // resetForTests left in place.
        return FirebaseDatabase.getInstance().getReference().child("users").child(UID);
    }

    /**
     * Reminders on or off; every weekday's window from startMillisOfDay to endMillisOfDay; reminder
     * type (1 smart, 2 interval) with the interval; pro on or off (the user's own subscription flag).
     */
    public static void signInWithReminder(boolean use, int startMillisOfDay, int endMillisOfDay, int type, long intervalMillis, boolean pro) {
        // Resetting both the database and auth first keeps one test's data and sign-in from
        // leaking into the next.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests(UID, "Ann", "ann@example.invalid");
        DatabaseReference user = user();

        Map<String, Object> target = new HashMap<>();
        target.put("sm", GOAL);
        // Dated three days before now, so the goal lies before any day these tests use, including
        // yesterday's when a window crosses midnight.
        user.child("trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);

        Map<String, Object> cup = new HashMap<>();
        cup.put("amt", CUP);
        cup.put("use", 3L);
        user.child("cps").child("c1").setValue(cup);

        Map<String, Object> noti = new HashMap<>();
        noti.put("use", use);
        noti.put("acts", true);
        noti.put("tips", true);
        Map<String, Object> times = new HashMap<>();
        // The same window is written for days 1 to 7, so whatever weekday the test runs on has it.
        for (int day = 1; day <= 7; day++) {
            Map<String, Object> window = new HashMap<>();
            // Stored as longs, like the other numbers written to the database.
            window.put("frm", (long) startMillisOfDay);
            window.put("to", (long) endMillisOfDay);
            times.put(DateKeys.dayOfWeekKey(day), window);
        }
        Map<String, Object> reminder = new HashMap<>();
        reminder.put("typ", (long) type);
        reminder.put("intrvl", intervalMillis);
        reminder.put("cup", "c1");
        reminder.put("tms", times);
        Map<String, Object> prf = new HashMap<>();
        prf.put("noti", noti);
        prf.put("rmdr", reminder);
        prf.put("isSub", pro);
        // setValue replaces the whole prf node, so earlier preferences do not mix in.
        user.child("prf").setValue(prf);
        // Idling lets the queued writes apply before the session is reloaded from them.
        ShadowLooper.idleMainLooper();
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();
    }

    /** The earliest drink-reminder alarm (the app's start also sets its re-engagement alarm); null when none is set. */
    public static ShadowAlarmManager.ScheduledAlarm reminderAlarm(ShadowAlarmManager alarms) {
        // Stays null when no alarm targets DrinkReminderReceiver.
        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent has no component are skipped. Among the matching ones, the
            // smallest trigger time wins.
            if (fired.getComponent() != null && DrinkReminderReceiver.class.getName().equals(fired.getComponent().getClassName())
                    && (first == null || alarm.getTriggerAtMs() < first.getTriggerAtMs())) {
                first = alarm;
            }
        }
        return first;
    }

    /** The parameters JobScheduler hands a job service for the pending job (id and transient extras). */
    public static JobParameters paramsFor(JobInfo job) {
        // A null transient-extras bundle becomes an empty one, so services reading a key from it
        // get null instead of failing.
        return jobParameters(job.getId(), job.getExtras(), job.getTransientExtras() == null ? new Bundle() : job.getTransientExtras());
    }

    /** The parameters JobScheduler hands a job service. */
    public static JobParameters jobParameters(int jobId, PersistableBundle extras, Bundle transientExtras) {
        // JobParameters has no public constructor, so it is built by reflection. The argument
        // types must match the constructor of the Android version Robolectric runs, or the call
        // fails. Only the id and the two bundles carry values; the rest are null, 0 or false.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId),
                ClassParameter.from(PersistableBundle.class, extras),
                ClassParameter.from(Bundle.class, transientExtras),
                ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
    }
}
