/*
 * Shared setup for the diary tests, used in a fixed order. signedInWithGoal comes first because
 * user() needs a signed-in user. drink and totalOf can then seed data, launch starts the screen,
 * and shownDay waits for the page under test. drink adds an entry with a new key under the day and
 * rewrites the day's total by reading it back through totalOf. Every write or read is followed by
 * idle, so database callbacks queued on the main looper have run before the next step. launch
 * keeps its controller in screen, and shownDay polls that activity's diary until the current day
 * page has both its drinks and its goal.
 */
package app.diary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.ui.MainActivity;

import dates.DateKeys;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import androidx.startup.InitializationProvider;

import app.reminder.AnalyticsLogger;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the diary tests share: a signed-in user with a 2 l goal in force since 20 days ago
 * (users/&lt;uid&gt;/trgt and trgt-i), drinks written under users/&lt;uid&gt;/drnk/&lt;day&gt; with the day's
 * total under drnk-i, and the main screen started from the launcher (its default section is the
 * diary).
 */
final class DiaryFlow {
    /**
     * Stored amounts use a scale where 1 ml is 1_000_000 (the ML of the goal tests), so this is
     * 2000 ml; DiaryPieTest compares the pie's goal against it.
     */
    static final long GOAL = 2_000_000_000L;

    private DiaryFlow() {
    }

    static DatabaseReference user() {
        // Builds the path from the current user's uid each time, so it follows whichever user
        // signedInWithGoal last signed in; it has no user to use before that.
        return FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    static FirebaseUser signedInWithGoal() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseUser user = FirebaseAuth.signInForTests("diary-user", "Diary User", "diary@hydrocoach.invalid");
        // the session holder is one per process and Robolectric keeps it between tests: load this user anew
        AnalyticsLogger.log(null);
        // The goal is keyed by the day 20 days back so it is already in force on today and
        // yesterday, the days the tests page through.
        String since = DateKeys.dayKey(new DateTime().minusDays(20));
        Map<String, Object> target = new HashMap<>();
        // The trgt entry holds the amount and the smS flag, which GoalEditsTest expects true after
        // a typed goal; trgt-i holds the plain amount the goal pages overwrite for a day.
        target.put("sm", GOAL);
        target.put("smS", true);
        user().child("trgt").child(since).setValue(target);
        user().child("trgt-i").child(since).setValue(GOAL);
        // Flushes the queued writes so the screen launched afterwards reads them.
        idle();
        return user;
    }

    /** One drink of the given amount at the given time, added to the day's total. */
    static String drink(DateTime at, long amount) {
        DatabaseReference day = user().child("drnk").child(DateKeys.dayKey(at));
        // push() gives a fresh child key, so several drinks on one day never overwrite each other;
        // the key is returned for tests that look the drink up.
        String id = day.push().getKey();
        day.child(id).setValue(new IntakeEntry("Water", amount, null, null, null, null, null, null, at.getMillis()));
        // The total is read back and rewritten on every drink, so drinks on one day add up (250,
        // 300 and 450 million give 1_000_000_000); a day with no total yet counts as 0.
        Long total = totalOf(at);
        user().child("drnk-i").child(DateKeys.dayKey(at)).setValue((total == null ? 0L : total) + amount);
        idle();
        return id;
    }

    static Long totalOf(DateTime day) {
        // A one-element array lets the anonymous listener hand back its result; it stays null when
        // the day has no total or the read is cancelled, as onCancelled does nothing.
        final Long[] total = {null};
        user().child("drnk-i").child(DateKeys.dayKey(day)).addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        total[0] = snapshot.getValue(Long.class);
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        // The single-value callback is delivered on the main looper, so the value is only there
        // after idling.
        idle();
        return total[0];
    }

    /** The main screen's controller of the last launch (to leave and return to it). */
    static ActivityController<MainActivity> screen;

    static MainActivity launch() {
        // the app's start: its androidx.startup initializers (RevenueCat's Purchases among them)
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the activity through create, start and resume; the controller goes into
        // screen so a test can later leave and return to the same instance.
        screen = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = screen.get();
        idle();
        return activity;
    }

    /** The day page the diary shows once its drinks and goal are loaded. */
    static DiaryDayFragment shownDay(MainActivity main) {
        // Up to 200 rounds of a 20 ms real sleep plus an idle, so about 4 s of wall time before it
        // gives up.
        for (int i = 0; i < 200; i++) {
            // the day's loaders time out on java.util.Timer threads (500 ms of real time)
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each idle also moves the looper clock on by 2 s, running what the timer threads
            // posted back in the meantime.
            idle();
            DiaryFragment diary = main.diaryFragment;
            if (diary != null) {
                // getCurrentPage follows the pager, so after a swipe or setCurrentItem this
                // returns the new day's page once it has loaded.
                DiaryDayFragment day = (DiaryDayFragment) diary.getCurrentPage();
                // Both flags must be set: the page exists before its drinks and goal arrive, and
                // asserting earlier would see an empty day.
                if (day != null && day.drinksLoaded && day.dailyTargetLoaded) {
                    return day;
                }
            }
        }
        throw new AssertionError("the diary did not load its day");
    }

    /** Runs what is posted to the main looper, animations included, for a few seconds. */
    static void idle() {
        // idleFor advances the paused looper's clock, so posts delayed by up to 2 s run as well;
        // anything delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
