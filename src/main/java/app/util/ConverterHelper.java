/*
 * Static helpers for drink logs in the Firebase realtime database and for drink-log intent extras.
 * The ref helpers build a per-day path from the user's node and DateKeys.dayKey.
 * writeDrinkRecordWithListener puts every change into one map keyed by full path from the root and
 * sends it in one updateChildren call. A multi-path update applies all its paths together or none,
 * so the cup count, the log, the day total and any goal counters stay consistent. The intent
 * helpers store values as Gson JSON strings under fixed extra keys and read them back with the
 * matching type.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.google.firebase.database.DatabaseReference;

import org.joda.time.ReadableInstant;

import java.util.HashMap;

import app.account.AccountInfo;
import app.prefs2.AppPreferences;
import dates.DateKeys;
import reminder2.ReminderWindow;
import units.UnitType;

/**
 * The drink logs of a day in the database (users/&lt;uid&gt;/drnk/&lt;day key&gt;/&lt;drink id&gt;), the
 * write of a new drink log from a cup with the day's new total, and the partner extras of a drink
 * log carried in a drink-log intent.
 */
public final class ConverterHelper {
    private static final String EXTRA_PARTNER_RESULT = "drinklogcrud.drinklog.partnerconnectionresult";
    private static final String EXTRA_SEND_STATES = "drinklogcrud.drinklog.partnerconnectionsendstates";

    private ConverterHelper() {
    }

    /**
     * Switches every partner transfer (drinks and weights, received and sent) off in the settings,
     * for each partner (Google Fit "glf", Fitbit "ftb", Samsung Health "smg"): before all data is
     * deleted and when a new user finishes the first goal, so no transfer set up for earlier data
     * goes on.
     */
    public static void disableUnsupportedTransactions(Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        // Three partners times four types gives twelve settings writes, each set to false, so a
        // second call changes nothing.
        for (String partner : new String[]{"glf", "ftb", "smg"}) {
            for (int transactionType : new int[]{10, 11, 20, 21}) {
                preferences.setPartnerTransactionTypeEnabled(partner, transactionType, false);
            }
        }
    }

    /** users/&lt;uid&gt;/drnk/&lt;day key&gt; of the user. */
    public static DatabaseReference drinkRecordRef(FirebaseUser user, ReadableInstant day) {
        // The day segment comes from DateKeys.dayKey, the same helper the writer below uses for
        // its drnk path.
        return UserAndUiHelpers.userRef(user).child("drnk").child(DateKeys.dayKey(day));
    }

    /** One drink log of the signed-in user on the day. */
    public static DatabaseReference drinkRecordRefFor(ReadableInstant day, String drinkLogId) {
        // getCurrentUser returns null when no one is signed in, and that value is passed on to
        // userRef as it is.
        return drinkRecordRef(FirebaseAuth.getInstance().getCurrentUser(), day).child(drinkLogId);
    }

    /**
     * Writes a drink log taken from a cup in one multi-path update: the cup's use count, the log
     * under its day and the day's new total; for a day in the current window of a team user also
     * the public total. When this drink reaches the day's target (the total before it was below
     * the target) the goal counts: the user's goal counter goes up by one in the flags, under
     * avmt-gls for the day and, for a team user, in the public profile.
     */
    public static void writeDrinkRecord(IntakeEntry drinkLog, DrinkEntry cup, long newTotal, UserData user,
            ReminderWindow window, Integer goalsReached, long target, FirebaseUser account, String ignored) {
        // The call delegates with a null listener, so the update runs without a completion
        // callback.
        writeDrinkRecordWithListener(drinkLog, cup, newTotal, user, window, goalsReached, target, account, null);
    }

    /** As above; the listener, when set, hears the outcome of the update. */
    public static void writeDrinkRecordWithListener(IntakeEntry drinkLog, DrinkEntry cup, long newTotal, UserData user,
            ReminderWindow window, Integer goalsReached, long target, FirebaseUser account,
            DatabaseReference.CompletionListener listener) {
        // An explicit account takes precedence, so the paths below can name a user other than the
        // one getUserId returns.
        String uid = account != null ? account.getUid() : UserAndUiHelpers.getUserId();
        // The log is filed under the day of window.startOfToday, not under a time taken from the
        // log itself.
        String day = DateKeys.dayKey(window.startOfToday);
        Flags flags = user != null ? user.getFlags() : null;
        HashMap<String, Object> updates = new HashMap<>();
        // Without a cup, the use-count path is left out and the rest of the update still goes
        // ahead.
        if (cup != null) {
            updates.put("users/" + uid + "/cps/" + cup.getId(), cup.withIncreasedUseCount());
        }
        updates.put("users/" + uid + "/drnk/" + day + "/" + drinkLog.getId(), drinkLog);
        // newTotal is taken as given and not computed here, so the caller must pass a total that
        // already includes this drink.
        updates.put("users/" + uid + "/drnk-i/" + day, newTotal);
        boolean team = Flags.getUseTeamSafely(flags);
        // Public totals are written only when nextWindow contains the current time and the flags
        // mark a team user; otherwise the pub paths are left out of the update.
        if (window.nextWindow.containsNow() && team) {
            updates.put("pub/users/" + uid + "/drnk", newTotal);
            // The at value is the device clock at the moment the update is built.
            updates.put("pub/users/" + uid + "/at", System.currentTimeMillis());
        }
        // before is the total without this drink. For example, newTotal 2000 and an amount of 300
        // give 1700.
        long before = newTotal - IntakeEntry.getAmountWithFactorOrFallback(drinkLog, UnitType.DEFAULT, 0);
        // With target 2000, the drink above passes this check because 2000 >= 2000 and 1700 <
        // 2000. A later drink has before at least 2000, so the goal counts once per day. A target
        // of 0 or less turns the check off.
        if (target > 0 && newTotal >= target && before < target) {
            // The higher of the stored counter and the caller's count is raised by one, so a stale
            // value on either side cannot lower it: stored 4 and goalsReached 6 give 7.
            int count = Math.max(Flags.getTotalGoalsReachedForAchievementSafely(flags),
                    goalsReached == null ? 0 : goalsReached) + 1;
            updates.put("users/" + uid + "/prf/flg/achGls", count);
            updates.put("users/" + uid + "/avmt-gls/" + day, count);
            if (team) {
                updates.put("pub/users/" + uid + "/achGls", count);
            }
            if (user != null) {
                // A user without flags gets a new Flags object, so the in-memory user carries the
                // new counter too.
                if (flags == null) {
                    flags = new Flags();
                }
                flags.setTotalGoalsReachedForAchievement(count);
                user.setFlags(flags);
            }
        }
        // The same map is sent either way; only the completion callback differs.
        if (listener != null) {
            AccountInfo.getRootRef().updateChildren(updates, listener);
        } else {
            AccountInfo.getRootRef().updateChildren(updates);
        }
    }

    public static void putPartnerResult(Intent intent, PartnerConnectionResult result) {
        if (result != null) {
            // A null result adds no extra, so getPartnerResult later returns null for that intent.
            intent.putExtra(EXTRA_PARTNER_RESULT, new Gson().toJson(result));
        }
    }

    public static PartnerConnectionResult getPartnerResult(Intent intent) {
        String json = intent.getStringExtra(EXTRA_PARTNER_RESULT);
        // Gson rebuilds the object from the JSON, so the caller gets a new instance rather than
        // the one that was put in.
        return json == null ? null : new Gson().fromJson(json, PartnerConnectionResult.class);
    }

    public static void putBrateVelExtras(Intent intent, HashMap<String, PartnerSendState> sendStates) {
        if (sendStates != null) {
            intent.putExtra(EXTRA_SEND_STATES, new Gson().toJson(sendStates));
        }
    }

    public static HashMap<String, PartnerSendState> getBrateVelExtras(Intent intent) {
        String json = intent.getStringExtra(EXTRA_SEND_STATES);
        // The anonymous TypeToken keeps the generic map type, so Gson builds PartnerSendState
        // values rather than plain maps.
        return json == null ? null : new Gson().fromJson(json, new TypeToken<HashMap<String, PartnerSendState>>() {
        }.getType());
    }
}
