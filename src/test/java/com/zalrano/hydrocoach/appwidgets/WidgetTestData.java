/*
 * Shared fixture for the widget tests; signIn must run before any other helper, since providers
 * read the session it loads. It resets Firebase and auth and signs in UID. It writes a goal, two
 * cups, one drink of today with its day total, and the subscription flag. It then idles the looper
 * and makes the process-wide AnalyticsLogger load this user. place, update, view and text drive
 * Robolectric's ShadowAppWidgetManager. todaysTotal and goal read the live session, so they return
 * values from after whatever the test just did.
 */
package com.zalrano.hydrocoach.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.reminder.AnalyticsLogger;
import dates.DateKeys;
import units.AmountFormatter;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in user with a goal, two cups and one drink of today in the local database, for the widget tests. */
final class WidgetTestData {
    static final String UID = "u1";
    /** 2000 ml in the database's micro-millilitres. */
    static final long GOAL = 2_000_000_000L;
    /**
     * The same micro-millilitre units: CUP is 250 ml and CUP2 is 500 ml.
     */
    static final long CUP = 250_000_000L;
    static final long CUP2 = 500_000_000L;

    private WidgetTestData() {
    }

    static Context context() {
        // Every helper uses this one Application, so preferences, widgets and started intents all
        // land in the same place.
        return RuntimeEnvironment.getApplication();
    }

    static DatabaseReference user() {
        return FirebaseDatabase.getInstance().getReference().child("users").child(UID);
    }

    /** Pro on or off is the user's own subscription flag (the billing stand-in answers unpaid). */
    static void signIn(boolean pro) {
        // the system starts the app's startup provider (its initializers configure billing) before any screen
        org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        // The database and auth are reset so data written by an earlier test in the same process
        // cannot leak into this one.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests(UID, "Ann", "ann@example.invalid");
        DatabaseReference user = user();

        Map<String, Object> target = new HashMap<>();
        target.put("sm", GOAL);
        user.child("trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);

        Map<String, Object> cup = new HashMap<>();
        cup.put("amt", CUP);
        cup.put("use", 3L);
        user.child("cps").child("c1").setValue(cup);
        Map<String, Object> cup2 = new HashMap<>();
        cup2.put("amt", CUP2);
        cup2.put("use", 1L);
        user.child("cps").child("c2").setValue(cup2);

        Map<String, Object> drink = new HashMap<>();
        drink.put("amt", CUP);
        // One hour after midnight keeps the drink inside today whatever time the test runs.
        drink.put("at", new DateTime().withTimeAtStartOfDay().plusHours(1).getMillis());
        user.child("drnk").child(DateKeys.dayKey(new DateTime())).child("d1").setValue(drink);
        // the day's total as the app keeps it beside the drinks
        user.child("drnk-i").child(DateKeys.dayKey(new DateTime())).setValue(CUP);

        Map<String, Object> prf = new HashMap<>();
        prf.put("isSub", pro);
        user.child("prf").setValue(prf);
        // Idling lets the database writes settle before the session is reloaded and reads them.
        ShadowLooper.idleMainLooper();
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();
        // the session loads the user's data
        AnalyticsLogger.register("WidgetTestData", new app.reminder.Listener() {
            @Override public void onStart2() { }
            @Override public void onStop2() { }
            @Override public void handleEvent(com.google.firebase.database.DataSnapshot snapshot) { }
            @Override public void onUpdate(com.google.firebase.auth.FirebaseUser user) { }
            @Override public void onRemove(com.google.firebase.auth.FirebaseUser user) { }
        });
        ShadowLooper.idleMainLooper();
    }

    /** Places a widget of the provider (Robolectric calls its onUpdate) and lets its update run. */
    static int place(Class<? extends AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        // createWidget creates the widget and calls the provider's onUpdate; idling runs the work
        // that update posted.
        int id = widgets.createWidget(provider, layout);
        ShadowLooper.idleMainLooper();
        return id;
    }

    /** The system's update of one placed widget (as after its config changed) and the update it starts. */
    static void update(Class<? extends AppWidgetProvider> provider, int widgetId) {
        // A new provider instance is built through its no-argument constructor, and onUpdate is
        // called for just this id.
        org.robolectric.util.ReflectionHelpers.callConstructor(provider)
                .onUpdate(context(), AppWidgetManager.getInstance(context()), new int[]{widgetId});
        ShadowLooper.idleMainLooper();
    }

    static View view(int widgetId) {
        // Returns the view the host last built from the widget's RemoteViews, so it reflects the
        // most recent update.
        return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
    }

    static String text(View root, int id) {
        // Throws if the id is missing from the layout or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Today's total as the widgets write it. */
    static String todaysTotal() {
        return new AmountFormatter(AnalyticsLogger.getState().getUnitType()).format(AnalyticsLogger.getState().totalAmount);
    }

    /** The goal as the flipper's pie page writes it (compact: litres from 1000 ml on). */
    static String goal() {
        AmountFormatter formatter = new AmountFormatter(AnalyticsLogger.getState().getUnitType());
        // compact must be set before format; per the comment above, it switches to litres from
        // 1000 ml on.
        formatter.compact = true;
        return formatter.format(AnalyticsLogger.getState().getSumAmount());
    }
}
