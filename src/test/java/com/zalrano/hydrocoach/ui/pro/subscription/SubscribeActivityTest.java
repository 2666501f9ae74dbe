/*
 * Checks the subscribe screen for a signed-in returning user without purchases. The test reads the
 * three plan prices, then makes sure a monthly purchase and a restore both leave
 * UserData.getHasProFeatures false. It also checks that a yearly grant made before the screen
 * opens turns the flag true. The @Before method resets auth, database and billing, then seeds the
 * profile and today's goal, so each test starts without state from the others.
 */
package com.zalrano.hydrocoach.ui.pro.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.reminder.AnalyticsLogger;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import dates.DateKeys;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscribe job: the subscribe screen (on PaywallActivity) lists the three plans with the
 * prices of the billing stand-in's offerings; a purchase ends unpaid and the pro gate stays shut;
 * only the test's own grant (Purchases.grantProductForTests) opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    @Before
    public void signedInUserWithBilling() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
        Purchases.resetForTests();
        Context context = RuntimeEnvironment.getApplication();
        // Billing is configured directly with the key "test", not through the app's startup
        // initializer.
        Purchases.configure(new PurchasesConfiguration.Builder(context, "test").build());
        FirebaseUser user = FirebaseAuth.signInForTests("paying-user", "Paying User", "paying@hydrocoach.invalid");
        // a returning user (profile under prf, no purchases) with today's 2 l goal passes the screen's gate
        Map<String, Object> profile = new HashMap<>();
        profile.put("isSub", false);
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("prf").setValue(profile);
        Map<String, Object> target = new HashMap<>();
        // 2000 × 1 000 000 = 2 000 000 000 micro-millilitres, a 2 l goal.
        target.put("sm", 2000L * 1000000L);
        target.put("smS", true);
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("trgt")
                .child(DateKeys.dayKey(DateTime.now())).setValue(target);
        ShadowLooper.idleMainLooper();
    }

    private static SubscribeActivity open() {
        // Built without an intent, then idled, so the offerings and session data have arrived
        // before the test reads the screen.
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static boolean hasPro() {
        // Reads pro status from the session data, not from billing, so it shows what the app's
        // gate sees.
        return UserData.getHasProFeatures(AnalyticsLogger.getState().data);
    }

    @Test
    public void plansShowPricesAndPurchaseStaysUnpaid() {
        SubscribeActivity activity = open();
        assertEquals("$1.99", activity.binding.monthlyPrice.getText().toString());
        assertEquals("$9.99", activity.binding.yearlyPrice.getText().toString());
        assertEquals("$24.99", activity.binding.lifetimePrice.getText().toString());

        // Buys through the screen's own method without pressing a button; the idle below lets the
        // purchase complete.
        activity.purchaseProduct("hydrocoach.pro:monthly");
        ShadowLooper.idleMainLooper();
        assertFalse("a purchase on the stand-in must leave the user unpaid", hasPro());
    }

    @Test
    public void proGateStaysClosedForUnpaidUser() {
        SubscribeActivity activity = open();
        // A restore with nothing bought must leave the gate shut.
        activity.restorePurchases2();
        ShadowLooper.idleMainLooper();
        assertFalse(hasPro());
    }

    @Test
    public void testGrantedEntitlementUnlocksPro() {
        // Granted before the screen opens, so the screen and session pick up the plan while they
        // start.
        Purchases.grantProductForTests("hydrocoach.pro:yearly");
        open();
        assertTrue("the granted yearly plan opens pro", hasPro());
    }
}
