/*
 * Opens the profile host for a given day, passed as start-of-day milliseconds under
 * "pref.profile.day", and calls the birth date listener directly. The first test checks that
 * today's stored goal is recomputed from a 70 kg weight. The second test checks that the birth
 * year is still written for a day before any goal exists. Every database write and read is drained
 * on the main looper before it is asserted.
 */
package app.prefs;

import android.content.Intent;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.ui.pref.PrefActivityProfile;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dates.DateKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The profile of today: a new birth date recomputes and stores the day's goal. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePrefFragmentTest {

    @Test
    public void changingTheBirthDateChangesTheDaysGoal() {
        SettingsFlow.returningUser();
        // the goal follows the age through the weight: 70 kg weighed today
        java.util.Map<String, Object> weight = new java.util.HashMap<>();
        // 70000 under "g" is the 70 kg named in the comment above.
        weight.put("g", 70000);
        // The weight is stored under today's day key, which is the day whose goal is checked.
        SettingsFlow.userRef().child("wgt").child(DateKeys.dayKey(DateTime.now())).setValue(weight);
        long today = DateTime.now().withTimeAtStartOfDay().getMillis();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PrefActivityProfile.class)
                .putExtra("pref.profile.day", today);
        PrefActivityProfile host = Robolectric.buildActivity(PrefActivityProfile.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ProfilePrefFragment profile = (ProfilePrefFragment) host.getPrefFragment();
        assertNotNull(profile);
        // This is the goal before the birth date changes, 2000 * 1_000_000.
        assertEquals(2000L * 1000000L, goalOfToday());

        // an elderly user drinks less: 30 ml per kg past 50, of which 65 % from drinks (70 kg: 1365 -> 1370 ml)
        new BirthDateListener(profile, -5364666000000L).onDateSet(null, 1940, 0, 15);
        ShadowLooper.idleMainLooper();

        // 70 kg × 30 ml = 2100 ml, and 65 % of that is 1365 ml; the stored goal is 1370 *
        // 1_000_000.
        assertEquals(1370L * 1000000L, goalOfToday());
    }

    @Test
    public void birthDateIsStoredOnADayBeforeTheFirstGoal() {
        SettingsFlow.returningUser();
        // the only goal is today's: a week ago there is none
        long day = DateTime.now().minusDays(7).withTimeAtStartOfDay().getMillis();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PrefActivityProfile.class)
                .putExtra("pref.profile.day", day);
        PrefActivityProfile host = Robolectric.buildActivity(PrefActivityProfile.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        new BirthDateListener((ProfilePrefFragment) host.getPrefFragment(), -5364666000000L).onDateSet(null, 1940, 0, 15);
        ShadowLooper.idleMainLooper();

        final Object[] year = {null};
        SettingsFlow.userRef().child("prf").child("prof").child("brthY")
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        year[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        // The value goes through Number, so the check holds for whichever boxed integer type the
        // read returns.
        assertEquals(1940L, ((Number) year[0]).longValue());
    }

    private static long goalOfToday() {
        // Long.MIN_VALUE marks a missing target or a missing sum, so the caller's assertion fails
        // with a plain value instead of a NullPointerException.
        final long[] sum = {Long.MIN_VALUE};
        SettingsFlow.userRef().child("trgt").child(DateKeys.dayKey(DateTime.now()))
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        DailySummary target = snapshot.getValue(DailySummary.class);
                        sum[0] = target == null || target.getSumAmount() == null ? Long.MIN_VALUE : target.getSumAmount();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        return sum[0];
    }
}
