/*
 * Static helpers that keep no state. They build Bundles holding two boolean flags and map a widget
 * page index to its stored page value through DrinkTypes. They also build per-user database
 * references and a query for the value in force on a given day.
 */
package bundles;

import app.drink.DrinkTypes;

import android.os.Bundle;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import dates.DateKeys;

import org.joda.time.ReadableInstant;

/**
 * Small builders shared by the reminder, widget and diary code: the extras bundles handed to the
 * periphery update services, and the per-user day-keyed database nodes (trgt, trgt-i, wgt, wtr,
 * lfstl, prgnc, nrsg) with the query for the value in force on a day.
 */
public final class ReminderBundles {
    /** The view-flipper widget page shown when none is stored (the first page, as AppPreferences stores it). */
    public static final int DEFAULT_PAGE = DrinkTypes.DEFAULT_PAGE;

    private ReminderBundles() {
    }

    /** A bundle with two boolean flags, e.g. SCHEDULE_DRINK_REMINDER and UPDATE_ALL_WIDGETS. */
    public static Bundle create(String firstKey, String secondKey, boolean firstValue, boolean secondValue) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(firstKey, firstValue);
        bundle.putBoolean(secondKey, secondValue);
        return bundle;
    }

    /**
     * The view-flipper page value (1..3, as AppPreferences.setWidgetViewFlipperCurrentPage takes it)
     * for a page index 0..2; other indexes give the default page.
     */
    public static int fromIndex(int index) {
        // An index outside 0..2 never reaches DrinkTypes.fromIndex, so -1 and 3 both give
        // DEFAULT_PAGE.
        return index < 0 || index > 2 ? DEFAULT_PAGE : DrinkTypes.fromIndex(index);
    }

    /** users/&lt;uid&gt;/&lt;node&gt;. */
    public static DatabaseReference userRef(FirebaseUser user, String node) {
        return UserAndUiHelpers.userRef(user).child(node);
    }

    /**
     * The entry in force on a day in a node keyed by day: the last key on or before the day's key
     * (a value set on a day holds until the next one).
     */
    public static Query forDay(ReadableInstant day, Query dayKeyedNode) {
        // orderByKey sorts integer-like keys numerically and all other keys as strings, so
        // DateKeys.dayKey has to sort in calendar order for endAt to work. With entries keyed on
        // day A and a later day C, a query for a day B between them returns A's entry.
        return dayKeyedNode.orderByKey().endAt(DateKeys.dayKey(day)).limitToLast(1);
    }
}
