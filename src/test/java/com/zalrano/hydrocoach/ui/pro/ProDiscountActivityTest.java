/*
 * Checks the time-limited discount screen for a signed-in user without purchases. The first test
 * expects the countdown text after a few seconds, and expects the activity to finish once the
 * paused main looper is advanced past the offer's end. The second expects the offer to survive
 * recreation. The offer goes in the intent through ProDiscount.addToIntent and starts at the
 * current time. The first test seeds the user by hand with today's goal; the second uses
 * ProTestData.
 */
package com.zalrano.hydrocoach.ui.pro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount;

import dates.DateKeys;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Discount job: the time-limited offer counts down on screen and the screen closes when
 * the offer ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ProDiscountActivityTest {
    @Test
    public void countsDownAndClosesWhenOfferEnds() {
        // Reset before signing in, so a user or data left in the process by an earlier test does
        // not carry over.
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
        Purchases.resetForTests();
        Purchases.configure(new PurchasesConfiguration.Builder(RuntimeEnvironment.getApplication(), "test").build());
        // Signed in before the writes, so the data lands under this user's uid.
        FirebaseUser user = FirebaseAuth.signInForTests("discount-user", "Discount User", "discount@hydrocoach.invalid");
        // a returning user (profile under prf) with today's 2 l goal passes the screen's gate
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

        // Starts at the current time; the test expects the offer still running after 2 seconds and
        // over after a further 7 hours.
        ProDiscount discount = new ProDiscount("test_campaign", 50, 6, System.currentTimeMillis(), false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProDiscountActivity.class);
        discount.addToIntent(intent);
        ActivityController<ProDiscountActivity> controller = Robolectric.buildActivity(ProDiscountActivity.class, intent).setup();
        // the countdown (re)starts when the screen comes back to the front
        controller.pause().resume();
        // Idling 2 seconds of looper time runs the countdown's posted work, which fills in the
        // remaining time text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ProDiscountActivity activity = controller.get();
        TextView remaining = activity.findViewById(R.id.text_remaining);
        assertFalse("the remaining time is shown", remaining.getText().toString().isEmpty());
        assertFalse(activity.isFinishing());

        // Moves the looper clock on 7 hours; the offer's scheduled end must fall within that span
        // for the screen to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(7));
        assertTrue("the screen closes when the offer ends", activity.isFinishing());
    }

    @Test
    public void keepsOfferWhenRecreated() {
        // The goal from ProTestData is keyed 20 days back instead of today.
        ProTestData.unpaidUserWithGoal("discount-user", "Discount User", "discount@hydrocoach.invalid");
        ProDiscount discount = new ProDiscount("test_campaign", 50, 6, System.currentTimeMillis(), false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProDiscountActivity.class);
        discount.addToIntent(intent);
        ActivityController<ProDiscountActivity> controller = Robolectric.buildActivity(ProDiscountActivity.class, intent).setup();

        // a rotation rebuilds the screen from its saved state
        controller.recreate();
        // The recreated activity must not finish, so it still holds a valid offer after the
        // rebuild.
        assertFalse("the offer is kept", controller.get().isFinishing());
    }
}
