/*
 * Holds the shared setup and navigation steps of the start tests. freshInstall and returningUser
 * prepare the session and database before any activity exists, so they must run before launch;
 * returningUser calls freshInstall itself. launch builds the main screen from a launcher intent.
 * next turns the last intent an activity started into a fully set up activity, so a test can
 * follow a chain of screens by passing each result back into next.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import dates.DateKeys;
import units.UnitType;

import static org.robolectric.Shadows.shadowOf;

/** What the start tests share: a fresh install, a returning user, following the screens a screen opens. */
final class StartFlow {
    private StartFlow() {
    }

    /**
     * Nobody signed in, an empty database. The manifest's startup provider runs as at process start
     * (Robolectric does not create providers on its own); the sign-out reaches the session holder.
     */
    static void freshInstall() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        FirebaseAuth.getInstance().signOut();
        // Clears the database, so no data from an earlier test stays behind.
        FirebaseDatabase.getInstance().resetForTests();
        ShadowLooper.idleMainLooper();
    }

    /** Signed in, with a daily goal of 2 l stored for today (and its unit under prf, as the goal screen stores them). */
    static FirebaseUser returningUser() {
        // Starts from a fresh install, so any earlier session and data are gone before this user
        // is signed in.
        freshInstall();
        FirebaseUser user = FirebaseAuth.signInForTests("returning-user", "Returning User", "returning@hydrocoach.invalid");
        Map<String, Object> target = new HashMap<>();
        // Goals are stored as millilitres times 1000000, so 2 l is 2000 times 1000000, 2000000000;
        // the tests that read goals back use the same scale.
        target.put("sm", 2000L * 1000000L);
        target.put("smS", true);
        // The target goes under today's day key, so it is the goal for the day the test runs.
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("trgt")
                .child(DateKeys.dayKey(DateTime.now())).setValue(target);
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("prf/prof/unit")
                .setValue(UnitType.METRIC.value);
        // Idles so the queued database writes are done before a test launches anything.
        ShadowLooper.idleMainLooper();
        return user;
    }

    /** The launcher's start of the app. */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The next screen the activity opened, started as Android would; null when it opened none. */
    static Activity next(Activity from) {
        // Idling first lets navigation the activity posted run, so its start is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent, or one without a component, cannot be built into a class, so null is
        // returned and the callers' checks fail.
        if (next == null || next.getComponent() == null) return null;
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion error, so test methods need not
            // declare a checked exception.
            throw new AssertionError(e);
        }
    }
}
