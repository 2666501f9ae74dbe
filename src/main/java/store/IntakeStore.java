/*
 * Static pass-throughs for the partner sync's drink writes. dayIntakes resolves a day's node and
 * saveIntake forwards a whole drink save to ConverterHelper, so callers never call the helper
 * directly. No state is kept between calls.
 */
package store;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import org.joda.time.ReadableInstant;

import app.util.ConverterHelper;
import reminder2.ReminderWindow;

/**
 * Drink log writes of the partner sync (app.messaging.ModalMessageHandler, mode 2): the day's log
 * node of a user, and the save of one drink log together with the day's new total.
 */
public final class IntakeStore {

    /**
     * The private constructor keeps the class from being instantiated; only its static methods are
     * used.
     */
    private IntakeStore() {
    }

    /** users/&lt;uid&gt;/drnk/&lt;day key&gt; of the user. */
    public static DatabaseReference dayIntakes(FirebaseUser user, ReadableInstant day) {
        // The user path and the day key are both built by ConverterHelper; this method adds
        // nothing of its own.
        return ConverterHelper.drinkRecordRef(user, day);
    }

    /**
     * Writes a drink log in one multi-path update: the cup's use count (when a cup is given), the
     * log under its day and the day's new total; for a day in the current window of a team user
     * also the public total. When this drink reaches the day's target (the total before it was
     * below the target) the goal counts as in ConverterHelper.writeDrinkRecord. The listener, when
     * set, hears the outcome of the update.
     */
    public static void saveIntake(IntakeEntry drinkLog, DrinkEntry cup, long newTotal, UserData user,
            ReminderWindow window, Integer goalsReached, Long target, FirebaseUser account,
            DatabaseReference.CompletionListener listener) {
        // The conditional has type long, so a null target is replaced by 0 before unboxing instead
        // of throwing. goalsReached is passed on as given, null included.
        ConverterHelper.writeDrinkRecordWithListener(drinkLog, cup, newTotal, user, window, goalsReached,
                target == null ? 0L : target, account, listener);
    }
}
