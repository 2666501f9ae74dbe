/*
 * Resets auth, database and billing, then seeds one signed-in user with no purchases and a goal,
 * for the pro, sale and ads tests that need the same starting point. Callers get the FirebaseUser
 * back. Nothing here reloads the app's session, so screens opened afterwards load the data
 * themselves.
 */
package com.zalrano.hydrocoach.ui.pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import dates.DateKeys;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The unpaid returning user of the pro, sale and ads tests, on a fresh billing stand-in. */
public final class ProTestData {
    private ProTestData() {
    }

    /** Signed in, a profile with no purchases and a 2 l goal since 20 days ago. */
    public static FirebaseUser unpaidUserWithGoal(String uid, String name, String email) {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
        Purchases.resetForTests();
        // Billing is configured directly with the key "test", not through the app's startup
        // initializer.
        Purchases.configure(new PurchasesConfiguration.Builder(RuntimeEnvironment.getApplication(), "test").build());
        FirebaseUser user = FirebaseAuth.signInForTests(uid, name, email);
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("users").child(user.getUid());
        // The goal is keyed 20 days back, so it is already in force today; trgt-i uses the same
        // key.
        String since = DateKeys.dayKey(new DateTime().minusDays(20));
        Map<String, Object> profile = new HashMap<>();
        profile.put("isSub", false);
        userRef.child("prf").setValue(profile);
        Map<String, Object> target = new HashMap<>();
        // 2 000 000 000 micro-millilitres, a 2 l goal.
        target.put("sm", 2_000_000_000L);
        target.put("smS", true);
        userRef.child("trgt").child(since).setValue(target);
        userRef.child("trgt-i").child(since).setValue(2_000_000_000L);
        // Two seconds of looper time drain the writes before the caller opens a screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return user;
    }
}
