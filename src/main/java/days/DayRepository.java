/*
 * Builds Firebase references and queries under the signed-in user's node; each call resolves the
 * current user again, so the paths follow sign-in changes, and the singleton holds no state of its
 * own.
 */
package days;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.joda.time.ReadableInstant;

import dates.DateKeys;

/**
 * The signed-in user's drink totals by day, users/&lt;uid&gt;/drnk-i/&lt;day key&gt; (a Long per
 * day), as the statistics read them: a range of days, the first day with a total, and a live
 * listener on the whole node.
 */
public final class DayRepository {
    private static final DayRepository INSTANCE = new DayRepository();

    private DayRepository() {
    }

    public static DayRepository getInstance() {
        return INSTANCE;
    }

    /** users/&lt;uid&gt;/drnk-i of the signed-in user. */
    public static DatabaseReference totalsRef() {
        return UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("drnk-i");
    }

    /** The total of one day, users/&lt;uid&gt;/drnk-i/&lt;day key&gt;. */
    /** users/&lt;uid&gt;/trgt: the daily targets by day key. */
    public static DatabaseReference targetsRef() {
        return UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("trgt");
    }

    /**
     * The total of one day, keyed by dayKey of the given instant in its own zone.
     */
    public static DatabaseReference forDay(ReadableInstant day) {
        return totalsRef().child(DateKeys.dayKey(day));
    }

    /** The day totals from the start's day to the end's day, both included. */
    public static Query observeRange(ReadableInstant start, ReadableInstant end) {
        // Key order equals date order for yyyy-MM-dd keys, and startAt/endAt are inclusive, so
        // both end days are returned.
        return totalsRef().orderByKey().startAt(DateKeys.dayKey(start)).endAt(DateKeys.dayKey(end));
    }

    /** The first day with a total (the start of the user's history). */
    public static Query observeAll() {
        // Ordering by key and taking the first gives the smallest key, so the earliest day.
        return totalsRef().orderByKey().limitToFirst(1);
    }

    /**
     * The listener is attached to the node of whoever is signed in now; removeListener must run
     * under the same user to reach it.
     */
    public void addListener(ValueEventListener listener) {
        totalsRef().addValueEventListener(listener);
    }

    public void removeListener(ValueEventListener listener) {
        totalsRef().removeEventListener(listener);
    }
}
