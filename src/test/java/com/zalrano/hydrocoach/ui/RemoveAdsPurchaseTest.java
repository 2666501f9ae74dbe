/*
 * Starts as an unpaid user with a goal, opens the main screen from the launcher and selects nav
 * item 6, which must leave the current section in place. The checks follow the purchase through:
 * the NO_ADS checkout counter in AppPreferences reads 1, no toast appears, UserData.getShowAds on
 * the state held by AnalyticsLogger is still true, and nothing is stored under
 * users/<uid>/prf/purchs/no_ads. Every wait goes through idle, so delayed callbacks run as well.
 */
package com.zalrano.hydrocoach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import app.model.ProductSku;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;


import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.ui.pro.ProTestData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Remove ads: the drawer's no-ads entry (section 6, drawer event code 50) counts the
 * checkout and buys "no_ads" through PaywallActivity.purchaseProduct; the billing stand-in knows
 * the product but takes no payment (cancelled: no error shown), so the user still sees ads and no
 * purchase is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsPurchaseTest {
    @Test
    public void noAdsPurchaseStaysUnpaid() {
        FirebaseUser user = ProTestData.unpaidUserWithGoal("noads-user", "No Ads User", "noads@hydrocoach.invalid");

        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        // Ads must be shown before the purchase, so the same check afterwards proves the state did
        // not change.
        assertTrue(UserData.getShowAds(AnalyticsLogger.getState().data));
        // Toasts from the launch are cleared, so the later null check only sees toasts raised by
        // the purchase.
        ShadowToast.reset();

        assertFalse("the purchase keeps the current section", main.selectNavItem(6));
        idle();

        // A count of exactly 1 also shows that the selection counts the checkout only once.
        assertEquals(1, AppPreferences.getInstance(main).getCheckoutTotalCount(ProductSku.NO_ADS));
        assertNull("a cancelled purchase shows no error", ShadowToast.getLatestToast());
        assertTrue("the user still sees ads", UserData.getShowAds(AnalyticsLogger.getState().data));
        // The array starts with a non-null marker, so a null after idling means the snapshot was
        // read and found empty, not that the callback never ran.
        final Object[] stored = {"unread"};
        FirebaseDatabase.getInstance().getReference("users").child(user.getUid()).child("prf").child("purchs").child("no_ads").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertNull("no purchase is stored", stored[0]);
    }

    private static void idle() {
        // idleFor moves the main looper's clock ahead by two seconds and runs everything due in
        // that time, including delayed posts that idling for the present moment would leave
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
