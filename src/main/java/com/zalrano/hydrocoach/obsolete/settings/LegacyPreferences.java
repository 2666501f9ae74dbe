/*
 * Each getInstance call builds a new reader bound to the account that is current at that moment.
 * Values that AccountPreferences or AppSettings keep are read through them. Other values are read
 * from a preferences file named after the current account, using legacy keys. Several getters
 * first check whether the key exists, so they can return null or a caller's default and tell
 * "never set" apart from a stored false. Reminder windows are built from per-weekday time strings
 * parsed with Joda LocalTime.
 */
package com.zalrano.hydrocoach.obsolete.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.settings.AppSettings;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

import java.util.ArrayList;

/**
 * The legacy (v1-v3) settings of this device's account as the V4 migration reads them: through
 * preferences.AccountPreferences and settings.AppSettings where they keep the value, else from the
 * account's preferences file under the legacy key. A value never stored gives the default (false,
 * -1, the "not set" time -5364666000000 or null).
 */
public class LegacyPreferences {
    /**
     * Marks a long time that was never stored; callers should compare against it, not against 0.
     */
    private static final long NOT_SET = -5364666000000L;

    private final Context context;
    private final AccountPreferences account;
    private final AppSettings settings;
    private final SharedPreferences prefs;

    private LegacyPreferences(Context context) {
        this.context = context.getApplicationContext();
        account = AccountPreferences.getInstance(this.context);
        settings = AppSettings.getInstance(this.context);
        // The file is chosen by the account current at construction, so a later account switch is
        // not seen by this instance.
        prefs = this.context.getSharedPreferences(PreferenceHepler.getCurrentAccount(this.context), Context.MODE_PRIVATE);
    }

    public static LegacyPreferences getInstance(Context context) {
        // Not cached, so each call resolves the current account again.
        return new LegacyPreferences(context);
    }

    // ---- the migration's own state

    public boolean areIndexesCreated() { return prefs.getBoolean("v4_migration_indexes_created", false); }
    /**
     * apply() stores the flag asynchronously; a read right after it in the same process still sees
     * the new value.
     */
    public void setIndexesCreated(boolean created) { prefs.edit().putBoolean("v4_migration_indexes_created", created).apply(); }

    // ---- profile

    public int getUnitTypeId() { return account.getDefaultUnitTypeId(); }
    /** The body weight in kg, -1 when not set. */
    public int getBodyWeight() { return account.getWeight(); }
    public String getProfileName() { return account.getName(); }
    public long getBirthday() { return settings.getDayOfBirth(); }
    public int getProfileLifestyle() { return account.getLifeStyle(); }
    public int getLastLifestyle() { return account.getLifeStyle(); }
    /**
     * Checks only whether the key exists, while isPregnant reads the value through
     * AccountPreferences; together they separate unset from false.
     */
    public boolean hasPregnantSetting() { return prefs.contains("is_pregnant"); }
    public boolean isPregnant() { return account.getIsPregnant(); }
    public boolean hasNursingSetting() { return prefs.contains("is_nursing"); }
    public boolean isNursing() { return account.getIsNursing(); }
    public boolean isWeatherEnabled() { return settings.isWeatherEnabled(); }

    // ---- purchases and promo unlocks

    public boolean hasNoAds() { return account.getNoAds(); }
    /**
     * True when no-ads was bought or unlocked by its promotion.
     */
    public boolean isNoAdsActive() { return account.getNoAds() || account.ownsNoAdsPromotion(); }
    public boolean hasProUpgrade() { return account.getIsPremium(); }
    public boolean isProOnly() { return prefs.getBoolean("pro_only", false); }
    /**
     * True for the premium purchase or either pro promotion.
     */
    public boolean isProUser() { return account.getIsPremium() || account.ownsFullProPromotion() || account.ownsProButAdsPromotion(); }
    public long getProPurchaseTime() { return prefs.getLong("purchase_time", NOT_SET); }
    /**
     * The sku itself is the key of the bought flag, and the package and time use sku + "_package"
     * and sku + "_purchase_time". For sku "x" these are "x", "x_package" and "x_purchase_time".
     */
    public boolean isThemePurchased(String sku) { return prefs.getBoolean(sku, false); }
    public String getThemePurchasePackage(String sku) { return prefs.getString(sku + "_package", null); }
    public long getThemePurchaseTime(String sku) { return prefs.getLong(sku + "_purchase_time", NOT_SET); }
    public boolean isProUnlockedByCode() { return account.ownsFullProPromotion(); }
    public boolean isProUnlockedByPromo() { return account.ownsProButAdsPromotion(); }
    public boolean isNoAdsUnlockedByCode() { return account.ownsNoAdsPromotion(); }
    public boolean isAllUnlockedByCode() { return prefs.getBoolean("own_all_promotion", false); }
    public boolean isAllThemesUnlockedByCode() { return prefs.getBoolean("own_all_themes_promotion", false); }
    /**
     * For sku "x" the key is "own_x_promotion".
     */
    public boolean isThemeUnlockedByCode(String sku) { return prefs.getBoolean("own_" + sku + "_promotion", false); }
    public boolean isAppTurboPromoUnlocked() { return prefs.getBoolean("appturbo_promotion", false); }

    // ---- reminders and notifications

    public boolean isReminderEnabled() { return account.getUseReminder(); }
    public Boolean getNotificationsEnabled() { return account.getUseReminder(); }
    /** Reminding all day long (no reminder window). */
    public Boolean getNotificationsAllDay() { return prefs.contains("notification_all_day") ? prefs.getBoolean("notification_all_day", false) : null; }
    /**
     * Uses the time string of weekday 1, which is Monday in Joda, and keeps only the hour: "08:30"
     * gives 8. A string LocalTime.parse cannot read makes it throw.
     */
    public int getNotificationStartHour() { return LocalTime.parse(settings.getStartTime(1)).getHourOfDay(); }
    public int getNotificationEndHour() { return LocalTime.parse(settings.getEndTime(1)).getHourOfDay(); }
    /**
     * The inverse of the mute flag, boxed into a Boolean.
     */
    public Boolean getNotificationSound() { return !account.getMuteReminder(); }
    public Boolean getNotificationVibrate() { return account.getDoVibrate(); }
    public Boolean getNotificationLight() { return prefs.contains("notification_light") ? prefs.getBoolean("notification_light", false) : null; }
    public Boolean getNotificationFrequent() { return prefs.contains("notification_frequent") ? prefs.getBoolean("notification_frequent", false) : null; }
    public Boolean getNotificationWeightSound() { return prefs.contains("notification_weight_sound") ? prefs.getBoolean("notification_weight_sound", false) : null; }
    /** The minutes between the reminders of a window. */
    public int getNotificationInterval() { return account.getRemindDelay(); }

    /** The start of the weekday's reminder window on that day. */
    public DateTime getReminderStart(DateTime day) {
        // Keeps the day's date and zone and replaces only the time with that weekday's start,
        // where Joda numbers the weekdays 1 for Monday to 7 for Sunday.
        return day.withTime(LocalTime.parse(settings.getStartTime(day.getDayOfWeek())));
    }

    /** The end of the weekday's reminder window; a window that ends before its start ends the next day. */
    public DateTime getReminderEnd(DateTime day, DateTime start) {
        DateTime end = day.withTime(LocalTime.parse(settings.getEndTime(day.getDayOfWeek())));
        // start should be the result of getReminderStart for the same day. For example, a start of
        // 22:00 and an end of 06:00 gives 06:00 on the next day. An end equal to the start also
        // moves to the next day, because isAfter is false for equal times.
        return end.isAfter(start) ? end : end.plusDays(1);
    }

    // ---- rating

    public Long getRateAskedAt(Long defaultValue) { return prefs.contains("rating_dialog_shown_at") ? Long.valueOf(prefs.getLong("rating_dialog_shown_at", NOT_SET)) : defaultValue; }
    public Boolean getRateAsked(Boolean defaultValue) { return prefs.contains("rating_dialog_shown") ? Boolean.valueOf(prefs.getBoolean("rating_dialog_shown", false)) : defaultValue; }
    /**
     * The key's presence is tested in the file, but the value comes from
     * AccountPreferences.getAlreadyRated.
     */
    public Boolean getWantsToRate(Boolean defaultValue) { return prefs.contains("already_rated") ? Boolean.valueOf(account.getAlreadyRated()) : defaultValue; }

    // ---- cups and widgets

    /** The id of the reminder's default cup of the unit. */
    public String getDefaultCupId(Context context, int unitTypeId) { return account.getDefaultCupSizeId(); }
    /**
     * Widget 7 reads "widget_1x1_cup_size_7"; -1 when that widget never had a cup stored.
     */
    public int getOneCupWidgetCupId(int widgetId) { return prefs.getInt("widget_1x1_cup_size_" + widgetId, -1); }

    /** The three cups of the pro pie widget (-1 for the default cup). */
    public ArrayList<Integer> getProPieCupIds() { return account.getProPieConfig(); }

    // ---- Samsung Health

    public boolean isSamsungHealthConnected() { return account.getIsSHealthReady(); }
    /**
     * The enabled flag and the permission come from AppSettings; only the connected flag comes
     * from AccountPreferences.
     */
    public boolean isSamsungHealthEnabled() { return settings.isSHealthEnabled(); }
    public boolean canWriteSamsungHealthWater() { return settings.isSHealthPermissionGranted(); }
    public boolean canReadSamsungHealthWater() { return settings.isSHealthPermissionGranted(); }
    public boolean isSamsungHealthWaterSync() { return settings.isSHealthAutoSync(); }
    public boolean isSamsungHealthReadSync() { return settings.isSHealthAutoSync(); }
}
