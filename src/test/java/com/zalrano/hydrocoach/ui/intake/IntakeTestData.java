/*
 * Seeds auth, billing and the local database for one signed-in user, then makes the app's session
 * holder load that user, so that intake tests start from known data. signIn resets all three
 * services and writes the goal, two cups, the reminder's cup and today's drink under users/u1. It
 * then idles the looper and forces AnalyticsLogger to reload. The other helpers act on an open
 * IntakeActivity, finding or tapping a cup by its id, or read a path back with a single-value
 * listener. signIn must run before any screen opens, because it clears what earlier tests left in
 * the process.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.Context;
import android.widget.GridView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.reminder.AnalyticsLogger;
import com.revenuecat.purchases.Purchases;
import com.zalrano.hydrocoach.startup.RevenueCatInitializer;
import dates.DateKeys;

/**
 * A signed-in user (pro unless asked otherwise) with a goal, a default cup (c1, 250 ml), a second
 * cup (c2, 500 ml at 80 %), 500 ml logged today (one drink, d1, at 01:00) in the local database, for the intake tests.
 */
final class IntakeTestData {
    /**
     * Every path is written under users/u1, so user() and read() rely on this id matching the uid
     * that signIn signs in.
     */
    static final String UID = "u1";
    /** Amounts are micro-millilitres as in the database. */
    static final long GOAL = 2_000_000_000L;
    /**
     * 250 ml is 250 × 1 000 000 = 250 000 000 micro-millilitres.
     */
    static final long CUP = 250_000_000L;
    static final long CUP2 = 500_000_000L;
    /**
     * Today's total equals one 500 ml drink; it is written both as drink d1 and as the day's sum
     * under drnk-i.
     */
    static final long TODAY = 500_000_000L;

    private IntakeTestData() {
    }

    /** The intake grid's position of the cup with this id. */
    static int cupPosition(IntakeActivity activity, String cupId) {
        // A linear scan that skips null items; the first matching id wins, so a duplicate id
        // resolves to the lowest position.
        for (int i = 0; i < activity.cupAdapter.getCount(); i++) {
            if (activity.cupAdapter.getItem(i) != null && cupId.equals(activity.cupAdapter.getItem(i).getId())) {
                return i;
            }
        }
        // A missing cup fails here with its id named, instead of returning -1 and letting getView
        // fail less clearly.
        throw new AssertionError("no cup " + cupId);
    }

    /** Taps the intake grid's cup with this id. */
    static void tapCup(IntakeActivity activity, String cupId) {
        GridView grid = activity.cupGrid;
        int position = cupPosition(activity, cupId);
        // Passes a freshly inflated row, with the position used as both position and id, to the
        // grid's item click listener, as a real tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static DatabaseReference user() {
        return FirebaseDatabase.getInstance().getReference().child("users").child(UID);
    }

    static void signIn() {
        signIn(true);
    }

    /**
     * pro: the billing stand-in's customer owns the yearly plan (the test's own grant), which the
     * main screen imports on start as for any user; else an unpaid user.
     */
    static void signIn(boolean pro) {
        // the system starts the app's startup provider (its initializers configure billing) before any screen
        org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        // Billing is reset and then configured by the app's own initializer, so it is set up as at
        // app start before any grant.
        Purchases.resetForTests();
        new RevenueCatInitializer().create(context());
        if (pro) {
            Purchases.grantProductForTests("hydrocoach.pro:yearly");
        }
        // The database and auth are cleared and the user is signed in before any write, so every
        // write below lands in an empty tree.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests(UID, "Ann", "ann@example.invalid");
        DatabaseReference user = user();
        // One day key serves trgt-i, drink d1 and drnk-i, so all three agree on which day is
        // today.
        String today = DateKeys.dayKey(new DateTime());

        Map<String, Object> target = new HashMap<>();
        target.put("sm", GOAL);
        // The goal entry is keyed three days back, so it is already in force today; trgt-i holds
        // today's goal as a plain number.
        user.child("trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);
        user.child("trgt-i").child(today).setValue(GOAL);

        Map<String, Object> cup = new HashMap<>();
        cup.put("amt", CUP);
        cup.put("use", 3L);
        user.child("cps").child("c1").setValue(cup);
        Map<String, Object> cup2 = new HashMap<>();
        cup2.put("amt", CUP2);
        // c2 carries a factor of 80 while c1 has no fct key; the use counts of 3 and 1 differ as
        // well.
        cup2.put("fct", 80);
        cup2.put("use", 1L);
        user.child("cps").child("c2").setValue(cup2);

        Map<String, Object> reminder = new HashMap<>();
        reminder.put("cup", "c1");
        user.child("prf").child("rmdr").setValue(reminder);

        Map<String, Object> drink = new HashMap<>();
        drink.put("amt", TODAY);
        // 01:00 local time today, in epoch milliseconds, so the drink always falls on today's key
        // whatever hour the test runs.
        drink.put("at", new DateTime().withTimeAtStartOfDay().plusHours(1).getMillis());
        user.child("drnk").child(today).child("d1").setValue(drink);
        user.child("drnk-i").child(today).setValue(TODAY);
        // Drains the writes before the session registers, so it finds the data when it loads.
        ShadowLooper.idleMainLooper();
        // the session loads the user's data
        AnalyticsLogger.register("IntakeTestData", new app.reminder.Listener() {
            // All callbacks are empty; tests read the loaded data from AnalyticsLogger.getState()
            // instead.
            @Override public void onStart2() { }
            @Override public void onStop2() { }
            @Override public void handleEvent(DataSnapshot snapshot) { }
            @Override public void onUpdate(com.google.firebase.auth.FirebaseUser user) { }
            @Override public void onRemove(com.google.firebase.auth.FirebaseUser user) { }
        });
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        AnalyticsLogger.log(null);
        // Drains the reload so that getState() holds this user's cups before signIn returns.
        ShadowLooper.idleMainLooper();
        if (pro) {
            // the cups of the grid are pro cups (their type)
            org.robolectric.Robolectric.buildActivity(com.zalrano.hydrocoach.ui.MainActivity.class).setup();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The value stored at a path under the user, read once from the local database. */
    static Object read(String path) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; it stays null when nothing is stored or the read is cancelled.
        final Object[] value = new Object[1];
        DatabaseReference ref = user();
        // For example "cps/c2/fct" becomes child("cps").child("c2").child("fct").
        for (String part : path.split("/")) {
            ref = ref.child(part);
        }
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }
            @Override public void onCancelled(DatabaseError error) { }
        });
        // The callback runs on the main looper, so this idle is what sets value[0] before the
        // return.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    static String today() {
        // Recomputed on every call from the current time, with the same key function signIn uses.
        return DateKeys.dayKey(new DateTime());
    }
}
