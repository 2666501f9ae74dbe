/*
 * Checks how DateKeys turns instants into day keys and back, and how ReminderBundles.forDay picks
 * the day-keyed value in force at a given time. The date test needs no database. The target test
 * signs in a user, writes two targets under trgt, and reads them through targetOn, which runs the
 * listener to completion on the main looper. The weekday check expects the first "-"-separated
 * part of a key to be Joda's day number, which is 1 for Monday 30 March.
 */
package dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bundles.ReminderBundles;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * Day keys and day boundaries: a drink logged just after midnight gets the new day's key, and a
 * day-keyed value (a daily target under users/&lt;uid&gt;/trgt) set on one day is the one in force
 * on the following days until the next one, as ReminderBundles.forDay reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // only the date and database code is needed
public class DayKeysTest {
    /**
     * A fixed zone, so the moment just before midnight is the same local time whatever the
     * machine's default zone is.
     */
    private static final DateTimeZone BERLIN = DateTimeZone.forID("Europe/Berlin");

    /**
     * The database and sign-in are process-wide instances; clearing both after every test keeps
     * the targets written for u1, and the signed-in user, out of the next test.
     */
    @After
    public void reset() {
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
    }

    @Test
    public void keysFollowTheLocalCalendarDay() {
        DateTime beforeMidnight = new DateTime(2026, 3, 28, 23, 59, 59, 999, BERLIN);
        DateTime afterMidnight = beforeMidnight.plusMillis(1);
        assertEquals("2026-03-28", DateKeys.dayKey(beforeMidnight));
        // One millisecond later it is 00:00 on the 29th in Berlin, still UTC+1 that night, which
        // is 23:00 UTC and 19:00 in New York on the 28th; so dayKey must read the DateTime's own
        // zone, as the next assertion expects.
        assertEquals("2026-03-29", DateKeys.dayKey(afterMidnight));
        // The same instant is still the 28th in New York.
        assertEquals("2026-03-28", DateKeys.dayKey(afterMidnight.withZone(DateTimeZone.forID("America/New_York"))));

        // A key reads back as the start of that day.
        DateTime parsed = DateKeys.parseDay("2026-03-29");
        // The expectation is built without a zone, so parseDay is expected to give midnight in the
        // default zone, not in Berlin.
        assertEquals(new DateTime(2026, 3, 29, 0, 0).getMillis(), parsed.getMillis());
        assertNull(DateKeys.parseDay("drnk-i"));
        assertNull(DateKeys.parseDay(null));

        // Weekday keys split on "-" into the Joda day number, as DailyReminderTime reads them.
        assertEquals("1", DateKeys.dayOfWeekKey(afterMidnight.plusDays(1).getDayOfWeek()).split("-")[0]);
    }

    @Test
    public void valueSetOnADayHoldsUntilTheNextOne() {
        FirebaseUser user = FirebaseAuth.signInForTests("u1", "Tester", "t@example.invalid");
        // Day1 is 30 December and day3 is 1 January 2027, so the two keys straddle the year end
        // and 31 December has no key of its own.
        DateTime day1 = new DateTime(2026, 12, 30, 10, 0);
        DateTime day3 = day1.plusDays(2);
        Map<String, Object> targets = new HashMap<>();
        targets.put(DateKeys.dayKey(day1), 2000L);
        targets.put(DateKeys.dayKey(day3), 2500L);
        ReminderBundles.userRef(user, "trgt").setValue(targets);

        // New Year's night: 23:59 on the 31st and 00:01 on the 1st lie on either side of day3's key.
        assertEquals(Long.valueOf(2000L), targetOn(user, new DateTime(2026, 12, 31, 23, 59)));
        // At 00:01 on 1 January, day3's key is the latest one not after the time, so 2500 applies;
        // on 2 January, with no later key, it still does.
        assertEquals(Long.valueOf(2500L), targetOn(user, new DateTime(2027, 1, 1, 0, 1)));
        assertEquals(Long.valueOf(2500L), targetOn(user, new DateTime(2027, 1, 2, 0, 1)));
        // Before the first stored day there is nothing in force.
        assertNull(targetOn(user, day1.minusDays(1)));
    }

    /**
     * Runs forDay's query once and returns the value of the last child it delivers, or null when
     * there is none; the called flag tells a real null apart from a callback that never ran.
     */
    private static Long targetOn(FirebaseUser user, DateTime when) {
        final Long[] result = {null};
        final boolean[] called = {false};
        ReminderBundles.forDay(when, ReminderBundles.userRef(user, "trgt"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        called[0] = true;
                        for (DataSnapshot child : snapshot.getChildren()) {
                            result[0] = child.getValue(Long.class);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        throw error.toException();
                    }
                });
        // The read's callback is expected on the main looper; idling it runs what is queued there
        // before the flag is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(true, called[0]);
        return result[0];
    }
}
