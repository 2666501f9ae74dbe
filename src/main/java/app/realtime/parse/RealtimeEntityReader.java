package app.realtime.parse;

import android.text.TextUtils;

import app.model.ActivityLevel;
import app.realtime.base.ParserBase;
import dates.DateKeys;
import app.realtime.util.ValueUtils;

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

import r6.b_2;
import r6.d_2;

/**
 * Static readers that turn a snapshot into a single entity. Each returns null whenever the node
 * key, the child day key or the value does not fit.
 */
public abstract class RealtimeEntityReader extends ParserBase {
    /**
     * Accepts two shapes. One is the "trgt" node itself, where only its first child is read and
     * that child's key is the day. The other is a single day node whose parent key is "trgt".
     */
    public static DailySummary readTarget(b_2 snap) {
        final d_2 targetRef = snap.b;
        String key = targetRef.D();
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "trgt")) {
            final b_2 parent = (b_2) ValueUtils.firstOrNull(snap.b());
            final DailySummary target = parent == null ? null : parent.d(DailySummary.class);
            // parent cannot be null past the target check, because a null parent already makes
            // target null.
            if (target == null || TextUtils.isEmpty(parent.b.D())) return null;
            final DateTime day = DateKeys.parseDay(parent.b.D());
            // A key that DateKeys.parseDay cannot read gives null rather than an entity without a
            // day.
            if (day == null) return null;
            return target.withDay(day);
        } else {
            final d_2 parent = targetRef.E();
            if (parent != null && !TextUtils.isEmpty(parent.D()) && TextUtils.equals(parent.D(), "trgt")) {
                final DailySummary target = snap.d(DailySummary.class);
                if (target == null || TextUtils.isEmpty(targetRef.D())) {
                    return null;
                }
                final DateTime day = DateKeys.parseDay(targetRef.D());
                if (day == null) {
                    return null;
                }
                return target.withDay(day);
            }
        }
        return null;
    }

    /**
     * Only the first child under "lfstl" is used. Its key is the day and its value must be a Long,
     * so any other stored type yields null.
     */
    public static LifestyleEntity readLifestyle(b_2 snap) {
        final d_2 lifestyleRef = snap.b;
        if (TextUtils.equals(lifestyleRef.D(), "lfstl")) {
            final b_2 parent = (b_2) ValueUtils.firstOrNull(snap.b());
            final Object obj = parent == null ? null : parent.c();
            if (!(obj instanceof Long)) return null;
            //noinspection ConstantConditions
            final Long lifestyle = (Long) obj;
            final DateTime day = TextUtils.isEmpty(parent.b.D()) ? null : DateKeys.parseDay(parent.b.D());
            if (day == null) return null;
            // intValue keeps only the low 32 bits of the stored Long before
            // ActivityLevel.fromValue maps it.
            return new LifestyleEntity(day.Z().e(), ActivityLevel.fromValue(lifestyle.intValue()));
        }
        return null;
    }

    /**
     * Same shape as readLifestyle, but the stored value must be a Boolean.
     */
    public static NursingEntity readNursing(b_2 snap) {
        final d_2 nursingRef = snap.b;
        if (TextUtils.equals(nursingRef.D(), "nrsg")) {
            final b_2 parent = (b_2) ValueUtils.firstOrNull(snap.b());
            final Object obj = parent == null ? null : parent.c();
            if (!(obj instanceof Boolean)) return null;
            //noinspection ConstantConditions
            final Boolean isNursing = (Boolean) obj;
            final DateTime day = TextUtils.isEmpty(parent.b.D()) ? null : DateKeys.parseDay(parent.b.D());
            if (day == null) return null;
            return new NursingEntity(day.Z().e(), isNursing);
        }
        return null;
    }

    public static PregnancyEntity readPregnancy(b_2 snap) {
        final d_2 pregnancyRef = snap.b;
        if (TextUtils.equals(pregnancyRef.D(), "prgnc")) {
            final b_2 parent = (b_2) ValueUtils.firstOrNull(snap.b());
            final Object obj = parent == null ? null : parent.c();
            if (!(obj instanceof Boolean)) return null;
            //noinspection ConstantConditions
            final Boolean isPregnant = (Boolean) obj;
            final DateTime day = TextUtils.isEmpty(parent.b.D()) ? null : DateKeys.parseDay(parent.b.D());
            if (day == null) return null;
            return new PregnancyEntity(day.Z().e(), isPregnant.booleanValue());
        }
        return null;
    }

    public static WeatherData readWater(b_2 snap) {
        // Only this reader checks snap.a() before using snap.b. A snapshot that fails the check
        // returns null.
        final d_2 waterRef = snap.a() ? snap.b : null;
        if (waterRef == null || !TextUtils.equals(waterRef.D(), "wtr")) return null;
        final b_2 parent = (b_2) ValueUtils.firstOrNull(snap.b());
        final WeatherData weather;
        if (parent != null) {
            try {
                weather = parent.d(WeatherData.class);
            } catch (IncompatibleClassChangeError e) {
                throw new RuntimeException("IncompatibleClassChangeError of Weather: " + e.getMessage()
                        + " for allAchievementGoalsReachedRef " + parent.b);
            }
        } else {
            weather = null;
        }
        // parent cannot be null past the weather check, because weather is null whenever parent
        // is.
        if (weather == null || TextUtils.isEmpty(parent.b.D())) return null;
        final DateTime day = DateKeys.parseDay(parent.b.D());
        if (day == null) return null;
        return weather.withDay(day);
    }

    public static ReminderSettings readReminder(b_2 snap) {
        final d_2 rmdrRef = snap.b;
        String key = rmdrRef.D();
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "rmdr")) {
            final ReminderSettings reminder = snap.d(ReminderSettings.class);
            if (reminder != null) {
                HashMap<String, DailyReminderTime> remindingTimes = reminder.getRemindingTimes();
                if (remindingTimes != null)
                    for (Map.Entry<String, DailyReminderTime> dailyReminderTimeEntry : remindingTimes.entrySet()) {
                        final DailyReminderTime reminderTime = dailyReminderTimeEntry.getValue();
                        // Each reminder time is handed its own map key. The loop requires
                        // remindingTimes to hold no null values.
                        reminderTime.withDayOfWeekFromKey(dailyReminderTimeEntry.getKey());
                    }
                return reminder;
            }
        }
        return null;
    }

    /**
     * Same two shapes as readTarget, but under "wgt". The day is passed through day.e() rather
     * than as a DateTime.
     */
    public static WaterEntry readWeight(b_2 snap) {
        d_2 ref = snap.b;
        String key = ref.D();
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "wgt")) {
            final b_2 parent = (b_2) ValueUtils.firstOrNull(snap.b());
            final WaterEntry weight = parent == null ? null : parent.d(WaterEntry.class);
            if (weight == null || TextUtils.isEmpty(parent.b.D())) return null;
            final BaseDateTime day = DateKeys.parseDay(parent.b.D());
            if (day == null) return null;
            return weight.withDay(day.e());
        } else {
            d_2 parent = ref.E();
            if (parent != null && !TextUtils.isEmpty(parent.D()) && TextUtils.equals(parent.D(), "wgt")) {
                final WaterEntry weight = snap.d(WaterEntry.class);
                if (weight == null || TextUtils.isEmpty(ref.D())) {
                    return null;
                }
                final BaseDateTime day = DateKeys.parseDay(ref.D());
                if (day == null) {
                    return null;
                }
                return weight.withDay(day.e());
            }
        }
        return null;
    }

    /**
     * Returns null unless the key is "prf" and the value converts. Purchases and promo unlocks
     * then get their map key through withSku, and reminder times get theirs through
     * withDayOfWeekFromKey. Each of these maps may be null and is then skipped.
     */
    public static UserData readProfile(b_2 snap) {
        final d_2 userRef = snap.b;
        String key = userRef.D();
        final UserData user;
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "prf")) {
            user = snap.d(UserData.class);
        } else {
            user = null;
        }
        if (user == null) {
            return null;
        }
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
        return user;
    }
}
