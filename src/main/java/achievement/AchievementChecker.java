/*
 * Drives one recount in stages that must run in order. prepare() finds the signed-in user, the
 * activity's child listener fills values, onValuesLoaded() reads the targets and then the
 * counters, and recount() writes one multi-path update and reports back. The running and cancelled
 * flags and the nullable activity are the state every callback checks, so a cancelled or failed
 * check puts nothing on the screen. stop() is the common teardown for listeners and the timeout.
 */
package achievement;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import app.account.AccountInfo;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;

/**
 * Recounts the achievement goal counter over the user's days, from the optional start day on.
 * AchievementCheckerActivity sets query (users/&lt;uid&gt;/drnk-i, ordered by day key) and a listener
 * that fills values with each day's drink total. When the totals are in, the targets in force
 * (users/&lt;uid&gt;/trgt-i, a day-keyed node whose value holds until the next key) and the stored
 * counters (users/&lt;uid&gt;/avmt-gls) are read; every day whose total reached its target counts one
 * goal, on top of the count stored before the start day. The counters of the recounted days, the
 * flag achGls and, for a team user, the public achGls are then rewritten in one update.
 */
public final class AchievementChecker {

    /** The user's notification record at the start of the check (kept as handed in). */
    public final DayRecord notification;
    /**
     * A day key, with null or empty meaning from the first day. It is compared by string order,
     * which follows day order only when all keys share one fixed-width form.
     */
    public final String startFrom;
    public AchievementCheckerActivity activity;

    /**
     * True from onValuesLoaded until the write completes. stop() resets it.
     */
    public boolean running = false;
    /**
     * Nothing in this class clears it once set. Every async callback returns early while it is
     * set.
     */
    public boolean cancelled = false;

    public Query query;
    /** Day key to the day's drink total, filled by the listeners. */
    public HashMap<String, Long> values;
    public ChildEventListener valueListener;
    public CheckListener singleListener;
    /**
     * Cancelled and cleared by stop(), which discards its scheduled tasks.
     */
    public Timer timeoutTimer;

    public FirebaseUser user;
    /** The count written last, or -1 before a check completes. */
    public int resultCount = -1;

    public AchievementChecker(DayRecord notification, String startFrom, AchievementCheckerActivity activity) {
        this.notification = notification;
        this.startFrom = startFrom;
        this.activity = activity;
    }

    /** Needs a signed-in user; without one the check is cancelled and the activity shows an error. */
    public final void prepare() {
        // recount() needs this user's uid, so this must succeed before onValuesLoaded runs.
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            cancel();
            if (activity != null) {
                // Null leaves the error text to the activity.
                activity.showMessage(null);
            }
        }
    }

    /** The day totals under the user, ordered by day key. */
    public static Query drinkTotalsRef(FirebaseUser user) {
        return AccountInfo.getUserRef(user).child(AnalyticsLogger.DRINK_LOGS_KEY);
    }

    /** Removes the listeners and the timeout; the check no longer reports. */
    public final void stop() {
        // Read once into a local variable so the cancel and the clearing act on the same timer.
        Timer timer = timeoutTimer;
        if (timer != null) {
            timer.cancel();
            timeoutTimer = null;
        }
        if (query != null) {
            if (valueListener != null) {
                query.removeEventListener(valueListener);
            }
            if (singleListener != null) {
                query.removeEventListener(singleListener);
            }
        }
        running = false;
    }

    /**
     * Callbacks already in flight still arrive, but they see cancelled and return.
     */
    public final void cancel() {
        stop();
        cancelled = true;
    }

    /** Reports a failed read or write to the activity, once. */
    public final void fail(DatabaseError error) {
        // The activity is cleared afterwards, so when both reads or a read and the write fail,
        // only the first error is shown. A cancelled check shows none.
        stop();
        AchievementCheckerActivity a = activity;
        if (a != null && !cancelled) {
            a.showDatabaseError(error.toException());
        }
        activity = null;
    }

    /** All day totals are in: read the targets and the stored counters, then recount. */
    public final void onValuesLoaded() {
        // values must already be filled by the activity's listener, because recount iterates it.
        if (cancelled) {
            return;
        }
        // Removing the child listener here keeps values fixed from now on and also drops the
        // timeout.
        stop();
        running = true;
        final DatabaseReference userRef = AccountInfo.getUserRef(user);
        userRef.child("trgt-i").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot targets) {
                if (cancelled) {
                    return;
                }
                // The counters read is nested inside the targets read, so recount gets both. A
                // failure of either read goes to fail().
                final TreeMap<String, Long> targetByDay = readLongs(targets);
                userRef.child("avmt-gls").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot counters) {
                        if (cancelled) {
                            return;
                        }
                        recount(targetByDay, readLongs(counters));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        fail(error);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                fail(error);
            }
        });
    }

    /**
     * Children that are not numbers are skipped, and decimals are truncated by longValue (2.7
     * becomes 2). The TreeMap orders keys by string order.
     */
    static TreeMap<String, Long> readLongs(DataSnapshot node) {
        TreeMap<String, Long> map = new TreeMap<>();
        for (DataSnapshot child : node.getChildren()) {
            Object value = child.getValue();
            if (value instanceof Number) {
                map.put(child.getKey(), ((Number) value).longValue());
            }
        }
        return map;
    }

    final void recount(TreeMap<String, Long> targetByDay, TreeMap<String, Long> counters) {
        final String uid = user.getUid();
        boolean fromStart = startFrom == null || startFrom.isEmpty();
        int count = 0;
        Map<String, Object> updates = new HashMap<>();
        // Example with counters k1=4, k2=5, k5=6 and startFrom k3: k5 gets a null update, which
        // deletes it, while k1 and k2 stay. The baseline is the largest counter before the start,
        // here 5, not the last one.
        for (Map.Entry<String, Long> counter : counters.entrySet()) {
            if (fromStart || counter.getKey().compareTo(startFrom) >= 0) {
                updates.put("users/" + uid + "/avmt-gls/" + counter.getKey(), null);
            } else {
                count = (int) Math.max(count, counter.getValue());
            }
        }
        TreeMap<String, Long> totals = new TreeMap<>();
        for (Map.Entry<String, Long> day : values.entrySet()) {
            // Null totals and days before the start are left out.
            if (day.getValue() != null && (fromStart || day.getKey().compareTo(startFrom) >= 0)) {
                totals.put(day.getKey(), day.getValue());
            }
        }
        for (Map.Entry<String, Long> day : totals.entrySet()) {
            // floorEntry picks the target with the latest key at or before the day. A day before
            // the first target has none and does not count, and a target of 0 or less never
            // counts.
            Map.Entry<String, Long> target = targetByDay.floorEntry(day.getKey());
            if (target != null && target.getValue() > 0 && day.getValue() >= target.getValue()) {
                // Continuing the example: k3 with total 2100 and target 2000 counts, so
                // avmt-gls/k3 becomes 6. k4 with total 1500 is skipped, and the result is 6.
                count++;
                updates.put("users/" + uid + "/avmt-gls/" + day.getKey(), count);
            }
        }
        // Written even when count is 0.
        updates.put("users/" + uid + "/prf/flg/achGls", count);
        HydrationState state = AnalyticsLogger.getState();
        Flags flags = state.getFlags();
        if (Flags.getUseTeamSafely(flags)) {
            updates.put("pub/users/" + uid + "/achGls", count);
        }
        final int total = count;
        // A multi-path updateChildren applies all these paths together, and the null values delete
        // their nodes.
        AccountInfo.getRootRef().updateChildren(updates).addOnCompleteListener(task -> {
            running = false;
            if (cancelled) {
                return;
            }
            // running is already false, the activity stays attached and resultCount keeps its
            // earlier value.
            if (!task.isSuccessful()) {
                AchievementCheckerActivity a = activity;
                if (a != null) {
                    a.showMessage(task.getException() == null ? null : task.getException().getMessage());
                }
                return;
            }
            resultCount = total;
            // The in-memory flags are brought to the written count. When the state has no flags, a
            // new Flags object is used, and when data is null that object is attached nowhere.
            Flags current = AnalyticsLogger.getState().getFlags();
            if (current == null) {
                current = new Flags();
            }
            current.setTotalGoalsReachedForAchievement(total);
            UserData data = AnalyticsLogger.getState().data;
            if (data != null) {
                data.setFlags(current);
            }
            AchievementCheckerActivity a = activity;
            if (a != null) {
                a.setResult(Activity.RESULT_OK);
                a.finish();
            }
            activity = null;
        });
    }
}
