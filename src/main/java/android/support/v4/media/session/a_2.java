package android.support.v4.media.session;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import org.joda.time.ReadableInstant;

import dates.DateKeys;

/**
 * Static helpers of the app that the minified build merged into one host class under this name
 * (not the media-session library).
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * The signed-in user's daily targets by day, users/&lt;uid&gt;/trgt-i; callers read its last
     * entry (orderByKey().limitToLast(1)) as the target in force.
     */
    public static DatabaseReference H() {
        return UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("trgt-i");
    }

    /** A colour as "#RRGGBB" (alpha dropped), as sent with analytics events. */
    public static String R(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * The daily targets of a range of days (users/&lt;uid&gt;/trgt-i, keys from the first day's key
     * to the last day's): the statistics read the target set on each day.
     */
    public static Query G(ReadableInstant start, ReadableInstant end) {
        return H().orderByKey().startAt(DateKeys.dayKey(start)).endAt(DateKeys.dayKey(end));
    }
}
