/*
 * Static readers that turn a Firebase Realtime Database snapshot into a single entity, checking
 * the snapshot's reference key against the node name the entity lives under and returning null on
 * a mismatch or an unreadable value. Day-scoped entities are stored as a child whose key is a day
 * string. Readers accept the named node itself and read the child picked by
 * ValueUtils.firstOrNull; readTarget and readWeight also accept that day child directly by
 * checking its parent's key. The day key is parsed with DateKeys.parseDay and attached to the
 * result. readReminder and readProfile read a whole node and then call helpers on nested map
 * entries, passing each entry's map key.
 */
package app.realtime.parse;

import android.text.TextUtils;

import app.model.ActivityLevel;
import app.realtime.base.ParserBase;
import dates.DateKeys;
import util.ValueUtils;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.NursingEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PregnancyEntity;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PromoUnlock;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PurchaseInfo;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailyReminderTime;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

public abstract class RealtimeEntityReader extends ParserBase {
    /**
     * Two snapshot shapes are accepted: a snapshot at "trgt", whose first child's key is the day
     * and whose value is the DailySummary, or a snapshot one level below "trgt", whose own key is
     * the day. Any other node, a missing child, an empty key or a key that parseDay rejects gives
     * null.
     */
    public static DailySummary readTarget(DataSnapshot snap) {
        final DatabaseReference targetRef = snap.getRef();
        String key = targetRef.getKey();
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "trgt")) {
            final DataSnapshot parent = (DataSnapshot) ValueUtils.firstOrNull(snap.getChildren());
            final DailySummary target = parent == null ? null : parent.getValue(DailySummary.class);
            // The null check on target comes first, and target is null whenever parent is, so
            // parent.getRef() is reached only when a child was found.
            if (target == null || TextUtils.isEmpty(parent.getRef().getKey())) return null;
            final DateTime day = DateKeys.parseDay(parent.getRef().getKey());
            if (day == null) return null;
            return target.withDay(day);
        } else {
            final DatabaseReference parent = targetRef.getParent();
            if (parent != null && !TextUtils.isEmpty(parent.getKey()) && TextUtils.equals(parent.getKey(), "trgt")) {
                final DailySummary target = snap.getValue(DailySummary.class);
                if (target == null || TextUtils.isEmpty(targetRef.getKey())) {
                    return null;
                }
                final DateTime day = DateKeys.parseDay(targetRef.getKey());
                if (day == null) {
                    return null;
                }
                return target.withDay(day);
            }
        }
        return null;
    }

    /**
     * Unlike readTarget, only the "lfstl" node itself is accepted, not a day child below it. The
     * child value must already be a Long as returned by untyped getValue; anything else, including
     * a decimal number that the database returns as Double, gives null.
     */
    public static LifestyleEntity readLifestyle(DataSnapshot snap) {
        final DatabaseReference lifestyleRef = snap.getRef();
        if (TextUtils.equals(lifestyleRef.getKey(), "lfstl")) {
            final DataSnapshot parent = (DataSnapshot) ValueUtils.firstOrNull(snap.getChildren());
            final Object obj = parent == null ? null : parent.getValue();
            if (!(obj instanceof Long)) return null;
            //noinspection ConstantConditions
            final Long lifestyle = (Long) obj;
            final DateTime day = TextUtils.isEmpty(parent.getRef().getKey()) ? null : DateKeys.parseDay(parent.getRef().getKey());
            if (day == null) return null;
            // The stored time is the start of the parsed day in that DateTime's own zone, and the
            // Long is narrowed with intValue before ActivityLevel.fromValue maps it.
            return new LifestyleEntity(day.withTimeAtStartOfDay().getMillis(), ActivityLevel.fromValue(lifestyle.intValue()));
        }
        return null;
    }

    /**
     * Same shape as readLifestyle but under "nrsg", and the child value must be a Boolean; a
     * stored string such as "true" is not a Boolean and yields null.
     */
    public static NursingEntity readNursing(DataSnapshot snap) {
        final DatabaseReference nursingRef = snap.getRef();
        if (TextUtils.equals(nursingRef.getKey(), "nrsg")) {
            final DataSnapshot parent = (DataSnapshot) ValueUtils.firstOrNull(snap.getChildren());
            final Object obj = parent == null ? null : parent.getValue();
            if (!(obj instanceof Boolean)) return null;
            //noinspection ConstantConditions
            final Boolean isNursing = (Boolean) obj;
            final DateTime day = TextUtils.isEmpty(parent.getRef().getKey()) ? null : DateKeys.parseDay(parent.getRef().getKey());
            if (day == null) return null;
            return new NursingEntity(day.withTimeAtStartOfDay().getMillis(), isNursing);
        }
        return null;
    }

    /**
     * Same as readNursing but under "prgnc"; the Boolean is unboxed before the PregnancyEntity is
     * built.
     */
    public static PregnancyEntity readPregnancy(DataSnapshot snap) {
        final DatabaseReference pregnancyRef = snap.getRef();
        if (TextUtils.equals(pregnancyRef.getKey(), "prgnc")) {
            final DataSnapshot parent = (DataSnapshot) ValueUtils.firstOrNull(snap.getChildren());
            final Object obj = parent == null ? null : parent.getValue();
            if (!(obj instanceof Boolean)) return null;
            //noinspection ConstantConditions
            final Boolean isPregnant = (Boolean) obj;
            final DateTime day = TextUtils.isEmpty(parent.getRef().getKey()) ? null : DateKeys.parseDay(parent.getRef().getKey());
            if (day == null) return null;
            return new PregnancyEntity(day.withTimeAtStartOfDay().getMillis(), isPregnant.booleanValue());
        }
        return null;
    }

    public static WeatherData readWater(DataSnapshot snap) {
        // Only this reader checks snap.exists() before using snap.getRef(). A snapshot that fails the check
        // returns null.
        final DatabaseReference waterRef = snap.exists() ? snap.getRef() : null;
        // A null or different key, including the root's null key, returns null before any children
        // are read.
        if (waterRef == null || !TextUtils.equals(waterRef.getKey(), "wtr")) return null;
        final DataSnapshot parent = (DataSnapshot) ValueUtils.firstOrNull(snap.getChildren());
        final WeatherData weather;
        if (parent != null) {
            try {
                weather = parent.getValue(WeatherData.class);
            } catch (IncompatibleClassChangeError e) {
                // As in the "cps" branch of KeyedEntityParser, an IncompatibleClassChangeError
                // during conversion is rethrown as a RuntimeException carrying the child reference
                // rather than giving null.
                throw new RuntimeException("IncompatibleClassChangeError of Weather: " + e.getMessage()
                        + " for allAchievementGoalsReachedRef " + parent.getRef());
            }
        } else {
            weather = null;
        }
        // weather is null whenever parent is, so the short-circuit keeps parent.getRef() from
        // running on a missing child.
        if (weather == null || TextUtils.isEmpty(parent.getRef().getKey())) return null;
        final DateTime day = DateKeys.parseDay(parent.getRef().getKey());
        if (day == null) return null;
        return weather.withDay(day);
    }

    /**
     * Only a snapshot at "rmdr" is read, as one whole ReminderSettings object. When it has
     * reminding times, each DailyReminderTime has withDayOfWeekFromKey called with its map key; a
     * settings object without times is still returned.
     */
    public static ReminderSettings readReminder(DataSnapshot snap) {
        final DatabaseReference rmdrRef = snap.getRef();
        String key = rmdrRef.getKey();
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "rmdr")) {
            final ReminderSettings reminder = snap.getValue(ReminderSettings.class);
            if (reminder != null) {
                HashMap<String, DailyReminderTime> remindingTimes = reminder.getRemindingTimes();
                if (remindingTimes != null)
                    for (Map.Entry<String, DailyReminderTime> dailyReminderTimeEntry : remindingTimes.entrySet()) {
                        final DailyReminderTime reminderTime = dailyReminderTimeEntry.getValue();
                        reminderTime.withDayOfWeekFromKey(dailyReminderTimeEntry.getKey());
                    }
                return reminder;
            }
        }
        return null;
    }

    /**
     * Same two shapes as readTarget, but under "wgt". The day is passed through day.getMillis() rather
     * than as a DateTime.
     */
    public static WaterEntry readWeight(DataSnapshot snap) {
        DatabaseReference ref = snap.getRef();
        String key = ref.getKey();
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "wgt")) {
            final DataSnapshot parent = (DataSnapshot) ValueUtils.firstOrNull(snap.getChildren());
            final WaterEntry weight = parent == null ? null : parent.getValue(WaterEntry.class);
            if (weight == null || TextUtils.isEmpty(parent.getRef().getKey())) return null;
            final BaseDateTime day = DateKeys.parseDay(parent.getRef().getKey());
            if (day == null) return null;
            // The parsed day's millis are passed as they are, with no withTimeAtStartOfDay step
            // such as readLifestyle, readNursing and readPregnancy apply.
            return weight.withDay(day.getMillis());
        } else {
            DatabaseReference parent = ref.getParent();
            if (parent != null && !TextUtils.isEmpty(parent.getKey()) && TextUtils.equals(parent.getKey(), "wgt")) {
                final WaterEntry weight = snap.getValue(WaterEntry.class);
                if (weight == null || TextUtils.isEmpty(ref.getKey())) {
                    return null;
                }
                final BaseDateTime day = DateKeys.parseDay(ref.getKey());
                if (day == null) {
                    return null;
                }
                return weight.withDay(day.getMillis());
            }
        }
        return null;
    }

    /**
     * Only a snapshot at "prf" is read; any other key, or a value that converts to null, gives
     * null.
     */
    public static UserData readProfile(DataSnapshot snap) {
        final DatabaseReference userRef = snap.getRef();
        String key = userRef.getKey();
        final UserData user;
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "prf")) {
            user = snap.getValue(UserData.class);
        } else {
            user = null;
        }
        if (user == null) {
            return null;
        }
        // After reading, each purchase and each promo unlock has withSku called with its map key,
        // and each reminding time has withDayOfWeekFromKey called with its key, the same step
        // readReminder takes. Any of the three maps may be null and is then passed over.
        HashMap<String, PurchaseInfo> purchases = user.getPurchases();
        if (purchases != null) {
            for (Map.Entry<String, PurchaseInfo> purchaseEntry : purchases.entrySet()) {
                final String sku = purchaseEntry.getKey();
                final PurchaseInfo purchaseInfo = purchaseEntry.getValue();
                purchaseInfo.withSku(sku);
            }
        }
        HashMap<String, PromoUnlock> promoUnlockedPurchases = user.getPromoUnlockedPurchases();
        if (promoUnlockedPurchases != null) {
            for (Map.Entry<String, PromoUnlock> promoUnlockedPurchaseEntry : promoUnlockedPurchases.entrySet()) {
                final String sku = promoUnlockedPurchaseEntry.getKey();
                final PromoUnlock promoInfo = promoUnlockedPurchaseEntry.getValue();
                promoInfo.withSku(sku);
            }
        }
        ReminderSettings reminderSettings = user.getReminder();
        if (reminderSettings != null) {
            HashMap<String, DailyReminderTime> remindingTimes = reminderSettings.getRemindingTimes();
            if (remindingTimes != null)
                for (Map.Entry<String, DailyReminderTime> dailyReminderTimeEntry : remindingTimes.entrySet()) {
                    final DailyReminderTime reminderTime = dailyReminderTimeEntry.getValue();
                    reminderTime.withDayOfWeekFromKey(dailyReminderTimeEntry.getKey());
                }
        }
        // The UserData instance read from the snapshot is the one returned, after the steps above
        // have run on its nested entries.
        return user;
    }
}
