/*
 * The work runs in one static method, update, which acts only on the flags and widget-id arrays in
 * its extras and skips data-driven parts when the session is not loaded. An instance wraps one
 * deferred run. run or execute registers with AnalyticsLogger, onStart2 unregisters, runs update
 * with the current state, then tells the JobCallback and the TaskFinisher. cancel stops a run that
 * has not reached onStart2. The two static schedulers create the JobScheduler jobs whose services
 * drive these runs.
 */
package periphery;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.bumptech.glide.UserAndUiHelpers;
import com.bumptech.glide.HydroCoachUtils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.zalrano.hydrocoach.services.PeripheryUpdateAllJobService;
import com.zalrano.hydrocoach.services.PeripheryUpdatePeriodicJobService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;

import app.notification.DrinkNotifications;
import app.notification.TaskFinisher;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.reminder.Listener;
import app.widget.HydrocoachWidgetUpdater;
import goal.GoalCalculator;
import jobs.JobCallback;

/**
 * Brings everything outside the app's screens up to date with the session's data ("periphery"):
 * the drink reminder (show it, schedule the next one), the permanent progress notification, the
 * home-screen widgets. The extras say which parts run:
 * SHOW_DRINK_NOTIFICATION, SCHEDULE_DRINK_REMINDER, UPDATE_PERMA_NOTIFICATION,
 * SCHEDULE_PERMA_DATA_UPDATE, UPDATE_ALL_WIDGETS, TOGGLE_MUTE_NOTIFICATION and the widget id arrays
 * onecup/pie/propie/flipper.appwidgetids.
 * <p>
 * The services call update() on their worker thread with the session's state; the job services
 * make an instance and run() it: it waits until the session (AnalyticsLogger) is ready, runs the
 * update on the main thread and then tells the job's callback.
 */
public final class WidgetUpdater implements Listener {
    /** Job id of the periodic refresh of the permanent notification and the widgets. */
    public static final int PERIODIC_JOB_ID = 12470;
    /** Job id of the refresh of everything after a clock or time zone change. */
    public static final int UPDATE_ALL_JOB_ID = 12471;

    /**
     * The extras for every run of this instance. update reads them afresh each time.
     */
    public final Bundle bundle;
    /**
     * The application context, stored by run for the update in onStart2.
     */
    public Context context = null;
    /**
     * The registration key with AnalyticsLogger. It stays null until run, and cancel checks it
     * before unregistering.
     */
    public String tag = null;
    /** Told when a run is done; the job services clear it when the job is stopped. */
    public JobCallback listener = null;
    /** Told when a run started by execute is done; a widget provider finishes its broadcast there. */
    public TaskFinisher taskFinisher = null;
    /** A run is waiting for the session or updating. */
    public boolean running = false;
    /**
     * Set by cancel and cleared by run. When set, onStart2 returns without updating or telling any
     * callback.
     */
    private boolean cancelled = false;

    public WidgetUpdater(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Runs the update once the session is ready; the callback is told when it is done. */
    public void run(Context context, String tag, JobCallback listener) {
        this.context = context.getApplicationContext();
        this.tag = tag;
        this.listener = listener;
        // running and cancelled are reset here, so an updater that was cancelled can be run again.
        this.running = true;
        this.cancelled = false;
        // A ready session calls onStart2 right after (posted to the main thread), a loading one
        // once it is loaded.
        AnalyticsLogger.register(tag, this);
    }

    /**
     * The widget providers' entry: runs the update once the session is ready, then tells the finisher
     * (which finishes the provider's goAsync broadcast).
     */
    public void execute(Context context, String tag, TaskFinisher finisher) {
        // The finisher is stored before registering, so it is in place whenever onStart2 comes.
        this.taskFinisher = finisher;
        run(context, tag, null);
    }

    /** Stops waiting; a run that has not started updating will not. */
    public void cancel() {
        cancelled = true;
        running = false;
        // tag is null when run was never called, so there is nothing to unregister then.
        if (tag != null) AnalyticsLogger.unregister(tag);
    }

    @Override
    public void onStart2() {
        // Unregistered first, so later session events do not start the update again. A cancelled
        // or already finished run returns here without telling its callbacks.
        AnalyticsLogger.unregister(tag);
        if (cancelled || !running) return;
        // The finally block tells the callbacks even when update throws, and the exception still
        // propagates.
        try {
            update(context, bundle, AnalyticsLogger.getState());
        } finally {
            running = false;
            JobCallback callback = listener;
            // listener stays set after the run, while taskFinisher is cleared below.
            if (callback != null) callback.onJobDone();
            TaskFinisher finisher = taskFinisher;
            // cleared first, so a later run on this updater does not finish again
            taskFinisher = null;
            if (finisher != null) finisher.onComplete();
        }
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void handleEvent(DataSnapshot snapshot) {
    }

    @Override
    public void onUpdate(FirebaseUser user) {
    }

    @Override
    public void onRemove(FirebaseUser user) {
    }

    /** The update the extras ask for, with the given session state. */
    public static void update(Context context, Bundle extras, HydrationState hydrationState) {
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        // A null bundle reads as every flag false and no widget arrays, so the call changes
        // nothing.
        if (extras == null) extras = new Bundle();
        // Every data-driven part needs both a loaded session and a state. elteRen stays null
        // otherwise, which sends those parts down their off path.
        boolean loaded = AnalyticsLogger.isLoaded() && hydrationState != null;
        GoalCalculator elteRen = loaded ? hydrationState.getGoalResult() : null;

        // The current mute value is read from the state and its opposite written. The state used
        // below is not changed here, so a notification shown in this same run still reflects the
        // old value.
        if (extras.getBoolean("TOGGLE_MUTE_NOTIFICATION", false) && loaded && hydrationState.config != null) {
            // users/<uid>/prf/noti/mute; the session's listener brings the change back
            boolean muted = DayRecord.getMuteReminderSafely(hydrationState.getNotification());
            UserAndUiHelpers.userRef(hydrationState.config).child(AnalyticsLogger.USER_DATA_KEY).child("noti")
                    .child(DayRecord.MUTE_REMINDER_KEY).setValue(!muted);
        }

        if (extras.getBoolean("SHOW_DRINK_NOTIFICATION", false) && elteRen != null) {
            DrinkNotifications.showDrinkReminder(appContext, hydrationState, elteRen);
        }

        if (extras.getBoolean("SCHEDULE_DRINK_REMINDER", false)) {
            // elteRen.refresh() runs before nextReminderTime is read. Reminders switched off and a
            // missing session both cancel the alarm.
            if (elteRen != null && DayRecord.getUseReminderSafely(hydrationState.getNotification())) {
                elteRen.refresh();
                HydroCoachUtils.scheduleDrinkReminder(elteRen.nextReminderTime, appContext);
            } else {
                // reminders off, or no signed-in user with data
                HydroCoachUtils.cancelDrinkReminder(appContext);
            }
        }

        if (extras.getBoolean("UPDATE_PERMA_NOTIFICATION", false)) {
            // Without data the notification with id 1 is cancelled rather than left showing old
            // numbers.
            if (elteRen != null) {
                DrinkNotifications.showPermaNotification(appContext, hydrationState, elteRen);
            } else {
                NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) manager.cancel(1);
            }
        }

        if (extras.getBoolean("SCHEDULE_PERMA_DATA_UPDATE", false)) {
            schedulePeriodicUpdate(appContext);
        }

        // Widgets are drawn only with data. UPDATE_ALL_WIDGETS takes precedence, and the id arrays
        // are ignored when it is set.
        if (elteRen != null) {
            if (extras.getBoolean("UPDATE_ALL_WIDGETS", false)) {
                HydrocoachWidgetUpdater.updateAllWidgets(appContext, hydrationState, elteRen);
            } else {
                int[] oneCup = extras.getIntArray("onecup.appwidgetids");
                int[] pie = extras.getIntArray("pie.appwidgetids");
                int[] proPie = extras.getIntArray("propie.appwidgetids");
                int[] flipper = extras.getIntArray("flipper.appwidgetids");
                // Any one present array triggers a single call with all four, passing the absent
                // ones as null; with none present nothing is redrawn.
                if (oneCup != null || pie != null || proPie != null || flipper != null) {
                    HydrocoachWidgetUpdater.updateWidgets(appContext, hydrationState, elteRen, oneCup, pie, proPie, flipper);
                }
            }
        }
    }

    /**
     * The clock or the time zone changed: the reminder alarm and the periodic refresh are set
     * again and the notification and widgets redrawn, through the update-all job.
     */
    public static void onTimeChanged(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        // The job runs between 1 and 10 seconds after scheduling, per setMinimumLatency and
        // setOverrideDeadline.
        JobInfo job = new JobInfo.Builder(UPDATE_ALL_JOB_ID,
                new ComponentName(context, PeripheryUpdateAllJobService.class))
                .setMinimumLatency(1000L)
                .setOverrideDeadline(10000L)
                .build();
        // A still-pending update-all job is dropped before the new one is scheduled, so several
        // clock changes in a row lead to one run.
        scheduler.cancel(UPDATE_ALL_JOB_ID);
        scheduler.schedule(job);
    }

    /** The permanent notification and the widgets are refreshed every 15 minutes (the platform's shortest period). */
    public static void schedulePeriodicUpdate(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        // An already pending job is left alone, since scheduling the same id again would replace
        // the job and restart its period.
        if (scheduler.getPendingJob(PERIODIC_JOB_ID) != null) return;
        JobInfo job = new JobInfo.Builder(PERIODIC_JOB_ID,
                new ComponentName(context, PeripheryUpdatePeriodicJobService.class))
                .setPeriodic(15 * 60 * 1000L)
                .build();
        scheduler.schedule(job);
    }
}
