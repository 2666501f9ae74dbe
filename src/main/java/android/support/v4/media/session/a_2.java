package android.support.v4.media.session;

import com.bumptech.glide.c_2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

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
        return c_2.G(FirebaseAuth.getInstance().getCurrentUser()).child("trgt-i");
    }

    /** A colour as "#RRGGBB" (alpha dropped), as sent with analytics events. */
    public static String R(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
