/*
 * Static steps run after the goal calculator stores a new target. applyDailyTarget starts
 * UpdatePeripheryService with extras that redraw all widgets and the permanent notification and
 * schedule the reminder and the periodic refresh. The other two methods only feed analytics: an
 * event bundle for the birth year and a user property for the goal source.
 */
package helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;

import app.analytics.AnalyticsEvents;
import bundles.ReminderBundles;

/**
 * The steps the goal calculator takes after it stored a new daily target (RealtimeListener, the
 * calculator's write chain).
 */
public final class GoalHelper {

    private GoalHelper() {
    }

    /** The parameters of the birth-year event: the year derived from the entered age. */
    public static Bundle birthYearParams(int birthYear) {
        Bundle params = new Bundle();
        // The bundle carries one int under AnalyticsEvents.BIRTH_YEAR and nothing else.
        params.putInt(AnalyticsEvents.BIRTH_YEAR, birthYear);
        return params;
    }

    /**
     * The stored target is today's now: the session holder follows the stored targets itself, so
     * what is left is the periphery that shows the goal (widgets, the permanent notification) and
     * the reminders planned from it.
     */
    public static void applyDailyTarget(long sumAmount, Context context) {
        // A null context makes the whole call a no-op, and no service is started.
        if (context == null) {
            return;
        }
        Bundle extras = ReminderBundles.create("SCHEDULE_DRINK_REMINDER", "SCHEDULE_PERMA_DATA_UPDATE", true, true);
        // Added on top of the extras from ReminderBundles.create, so the service also redraws
        // every widget and the permanent notification.
        extras.putBoolean("UPDATE_ALL_WIDGETS", true);
        extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
        // The service is started from the application context, so the start does not depend on the
        // caller's Activity.
        Context appContext = context.getApplicationContext();
        appContext.startService(UpdatePeripheryService.createIntent(appContext, extras));
    }

    /** Where today's goal came from (the calculator's page source, 1 for a static goal). */
    public static void setGoalSource(Context context, int goalSource) {
        if (context == null) {
            return;
        }
        // setUserProperty takes a string, so the int is stored in its decimal form, for example 1
        // becomes "1".
        FirebaseAnalytics.getInstance(context).setUserProperty("goal_source", String.valueOf(goalSource));
    }
}
