package store;

import com.bumptech.glide.c_2;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import org.joda.time.ReadableInstant;

import java.util.HashMap;

import app.account.AccountInfo;
import app.util.ConverterHelper;
import dates.DateKeys;
import reminder2.ReminderWindow;
import units.UnitType;

/**
 * Drink log writes of the partner sync (app.messaging.ModalMessageHandler, mode 2): the day's log
 * node of a user, and the save of one drink log together with the day's new total.
 */
public final class IntakeStore {

    private IntakeStore() {
    }

    /** users/&lt;uid&gt;/drnk/&lt;day key&gt; of the user. */
    public static DatabaseReference dayIntakes(FirebaseUser user, ReadableInstant day) {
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
        String uid = account != null ? account.getUid() : c_2.O();
        String day = DateKeys.dayKey(window.startOfToday);
        Flags flags = user != null ? user.getFlags() : null;
        HashMap<String, Object> updates = new HashMap<>();
        if (cup != null) {
            updates.put("users/" + uid + "/cps/" + cup.getId(), cup.withIncreasedUseCount());
        }
        updates.put("users/" + uid + "/drnk/" + day + "/" + drinkLog.getId(), drinkLog);
        updates.put("users/" + uid + "/drnk-i/" + day, newTotal);
        boolean team = Flags.getUseTeamSafely(flags);
        if (window.nextWindow.containsNow() && team) {
            updates.put("pub/users/" + uid + "/drnk", newTotal);
            updates.put("pub/users/" + uid + "/at", System.currentTimeMillis());
        }
        long goal = target == null ? 0L : target;
        long before = newTotal - IntakeEntry.getAmountWithFactorOrFallback(drinkLog, UnitType.DEFAULT, 0);
        if (goal > 0 && newTotal >= goal && before < goal) {
            int count = Math.max(Flags.getTotalGoalsReachedForAchievementSafely(flags),
                    goalsReached == null ? 0 : goalsReached) + 1;
            updates.put("users/" + uid + "/prf/flg/achGls", count);
            updates.put("users/" + uid + "/avmt-gls/" + day, count);
            if (team) {
                updates.put("pub/users/" + uid + "/achGls", count);
            }
            if (user != null) {
                if (flags == null) {
                    flags = new Flags();
                }
                flags.setTotalGoalsReachedForAchievement(count);
                user.setFlags(flags);
            }
        }
        if (listener != null) {
            AccountInfo.getRootRef().updateChildren(updates, listener);
        } else {
            AccountInfo.getRootRef().updateChildren(updates);
        }
    }
}
