/*
 * Builds Realtime Database references to the signed-in user's daily targets, either all of them or
 * only those within a range of day keys. It also formats colours as hex strings.
 */
package android.support.v4.media.session;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import org.joda.time.ReadableInstant;

import dates.DateKeys;

/**
 * Static helpers of the app that the minified build merged into one host class, once named a_2
 * (not the media-session library).
 */
public final class TargetAndColorHelpers {
    private TargetAndColorHelpers() {
    }

    /**
     * The signed-in user's daily targets by day, users/&lt;uid&gt;/trgt-i; callers read its last
     * entry (orderByKey().limitToLast(1)) as the target in force.
     */
    public static DatabaseReference getDailyTargetsRef() {
        return UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("trgt-i");
    }

    /** A colour as "#RRGGBB" (alpha dropped), as sent with analytics events. */
    public static String toHexColor(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six digits, so 0x800000FF
        // becomes "#0000FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * The daily targets of a range of days (users/&lt;uid&gt;/trgt-i, keys from the first day's key
     * to the last day's): the statistics read the target set on each day.
     */
    public static Query getDailyTargetsBetween(ReadableInstant start, ReadableInstant end) {
        // startAt and endAt are both inclusive, so targets stored under the first and the last
        // day's key are both returned.
        return getDailyTargetsRef().orderByKey().startAt(DateKeys.dayKey(start)).endAt(DateKeys.dayKey(end));
    }
}
