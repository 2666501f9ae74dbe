/*
 * Wraps one SharedPreferences file per account, opened by getInstance, and exposes each setting as
 * a getter with its default and a setter that routes through put. put stamps updated_at only for
 * user changes and applies the edit asynchronously, so the stamp and the value land together.
 * Reminder windows combine the per-weekday strings with the general start and end.
 * getRemindingTime maps a weekday to its keys, and getReminderStartTime and getReminderEndTime
 * turn the chosen "HH:mm" into a time on the given day through atTime. getRemindingTimes groups
 * the weekdays that share one window.
 */
package com.zalrano.hydrocoach.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrano.hydrocoach.util.ConstUtils.DefaultSettings;
import com.zalrano.hydrocoach.util.RemindingTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The settings of one account (v1-v3), kept in the shared preferences file named after the account
 * (PreferenceHepler's current account, or "guest"). Keys are the values of the pref_key_* strings the
 * cloud sync sends. A setter with isUserChange true stamps updated_at, so the sync sends the
 * preferences again. Times are "HH:mm"; "-99" marks a weekday without its own reminder times, which
 * then uses the general reminding start and end. -5364666000000 is the never-set time.
 */
public class AccountPreferences {

    /** Monday to Sunday (index 1 to 7), as the sync keys pref_key_reminding_m_start_time ... su. */
    private static final String[] DAY_KEYS = {"m", "tu", "w", "th", "f", "s", "su"};
    /**
     * Sentinel stored for a weekday without its own times; getReminderStartTime and
     * getReminderEndTime replace it with the general strings, and getRemindingTimes skips such
     * days.
     */
    private static final String NOT_SET = "-99";

    /**
     * All reads and writes go to this one file, so two instances for the same account share their
     * values.
     */
    private final SharedPreferences mPrefs;

    /**
     * Opened with MODE_PRIVATE under the account name itself, so e.g. "guest" and a signed-in
     * account keep separate files with separate values.
     */
    private AccountPreferences(Context context, String accountName) {
        mPrefs = context.getSharedPreferences(accountName, Context.MODE_PRIVATE);
    }

    /**
     * Resolves the account at call time; an instance keeps the file it opened even after the
     * current account changes.
     */
    public static AccountPreferences getInstance(Context context) {
        return getInstance(context, PreferenceHepler.getCurrentAccount(context));
    }

    /**
     * Prefers the application context when one is available; each call builds a new wrapper rather
     * than caching one.
     */
    public static AccountPreferences getInstance(Context context, String accountName) {
        return new AccountPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context, accountName);
    }

    /**
     * Account selection itself lives in PreferenceHepler; these two methods only forward to it,
     * and existing instances keep the file they opened.
     */
    public static String getAccountName(Context context) {
        return PreferenceHepler.getCurrentAccount(context);
    }

    public static void setAccountName(Context context, String accountName) {
        PreferenceHepler.setCurrentAccount(context, accountName);
    }

    /**
     * All setters end here: the stamp is added to the same editor as the value, so one apply
     * writes both; apply does not report failures.
     */
    private void put(SharedPreferences.Editor editor, boolean isUserChange) {
        if (isUserChange) {
            editor.putLong("updated_at", System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * Stamps updated_at without changing any value, which marks the preferences as changed for the
     * sync.
     */
    public void setUpdatedAt() {
        put(mPrefs.edit(), true);
    }

    /**
     * Numeric profile values read -1 while unset; a setter's isUserChange decides whether the
     * change counts for the sync through updated_at.
     */
    public int getAge() { return mPrefs.getInt("age", -1); }
    public void setAge(int value, boolean isUserChange) { put(mPrefs.edit().putInt("age", value), isUserChange); }
    public int getWeight() { return mPrefs.getInt("weight", -1); }
    public void setWeight(int value, boolean isUserChange) { put(mPrefs.edit().putInt("weight", value), isUserChange); }
    public int getGender() { return mPrefs.getInt("gender", -1); }
    public void setGender(int value, boolean isUserChange) { put(mPrefs.edit().putInt("gender", value), isUserChange); }
    public int getLifeStyle() { return mPrefs.getInt("lifestyle", -1); }
    public void setLifeStyle(int value, boolean isUserChange) { put(mPrefs.edit().putInt("lifestyle", value), isUserChange); }
    public boolean getIsPregnant() { return mPrefs.getBoolean("is_pregnant", false); }
    public void setIsPregnant(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("is_pregnant", value), isUserChange); }
    public boolean getIsNursing() { return mPrefs.getBoolean("is_nursing", false); }
    public void setIsNursing(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("is_nursing", value), isUserChange); }
    /**
     * The profile name reads as an empty string while unset.
     */
    public String getName() { return mPrefs.getString("profile_name", ""); }
    public void setName(String value, boolean isUserChange) { put(mPrefs.edit().putString("profile_name", value), isUserChange); }
    /**
     * Defaults differ per key: unit type 1, cup size id "-1" and reminder strings from
     * DefaultSettings, so an unset value is not always -1.
     */
    public int getDefaultUnitTypeId() { return mPrefs.getInt("default_unit_type_id", 1); }
    public void setDefaultUnitTypeId(int value, boolean isUserChange) { put(mPrefs.edit().putInt("default_unit_type_id", value), isUserChange); }
    public int getDefaultCupSizeAmount() { return mPrefs.getInt("default_cup_size_amount", -1); }
    public void setDefaultCupSizeAmount(int value, boolean isUserChange) { put(mPrefs.edit().putInt("default_cup_size_amount", value), isUserChange); }
    /**
     * The cup size id is a string with "-1" as its unset value, while the cup size amount is an
     * int with -1.
     */
    public String getDefaultCupSizeId() { return mPrefs.getString("default_cup_size_id", "-1"); }
    public void setDefaultCupSizeId(String value, boolean isUserChange) { put(mPrefs.edit().putString("default_cup_size_id", value), isUserChange); }
    public boolean getUseStaticDailyAmount() { return mPrefs.getBoolean("use_static_daily_amount", false); }
    public void setUseStaticDailyAmount(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("use_static_daily_amount", value), isUserChange); }
    /**
     * The static daily amount is kept under daily_target_amount, the key name the sync uses, not
     * under a name that matches the method.
     */
    public int getStaticDailyAmount() { return mPrefs.getInt("daily_target_amount", -1); }
    public void setStaticDailyAmount(int value, boolean isUserChange) { put(mPrefs.edit().putInt("daily_target_amount", value), isUserChange); }
    public boolean getUseCurrentTargetAmount() { return mPrefs.getBoolean("use_current_target_amount", false); }
    public void setUseCurrentTargetAmount(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("use_current_target_amount", value), isUserChange); }
    /**
     * An unset reminder start or end string falls back to the DefaultSettings string instead of a
     * stored value.
     */
    public String getReminderStartString() { return mPrefs.getString("reminding_start_time", DefaultSettings.getDefaultReminderStartTimeString()); }
    public void setReminderStartString(String value, boolean isUserChange) { put(mPrefs.edit().putString("reminding_start_time", value), isUserChange); }
    public String getReminderEndString() { return mPrefs.getString("reminding_end_time", DefaultSettings.getDefaultReminderEndTimeString()); }
    public void setReminderEndString(String value, boolean isUserChange) { put(mPrefs.edit().putString("reminding_end_time", value), isUserChange); }
    public boolean getShowStatusInfo() { return mPrefs.getBoolean("show_statistics", true); }
    public void setShowStatusInfo(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("show_statistics", value), isUserChange); }
    public boolean getDoVibrate() { return mPrefs.getBoolean("do_vibrate", true); }
    public void setDoVibrate(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("do_vibrate", value), isUserChange); }
    public boolean getUseReminder() { return mPrefs.getBoolean("use_reminder", true); }
    public void setUseReminder(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("use_reminder", value), isUserChange); }
    public boolean getShowTips() { return mPrefs.getBoolean("show_tips", true); }
    public void setShowTips(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("show_tips", value), isUserChange); }
    public boolean getShowActions() { return mPrefs.getBoolean("show_actions", true); }
    public void setShowActions(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("show_actions", value), isUserChange); }
    public boolean getMuteReminder() { return mPrefs.getBoolean("mute_reminder", false); }
    public void setMuteReminder(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("mute_reminder", value), isUserChange); }
    public boolean getShowPopup() { return mPrefs.getBoolean("show_popup_reminder", false); }
    public void setShowPopup(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("show_popup_reminder", value), isUserChange); }
    public int getRemindRepeatCount() { return mPrefs.getInt("remind_repeat_count", 3); }
    public void setRemindRepeatCount(int value, boolean isUserChange) { put(mPrefs.edit().putInt("remind_repeat_count", value), isUserChange); }
    public int getRemindDelay() { return mPrefs.getInt("remind_delay", 15); }
    public void setRemindDelay(int value, boolean isUserChange) { put(mPrefs.edit().putInt("remind_delay", value), isUserChange); }
    public boolean getDoShowNotificationForNewBlogPost() { return mPrefs.getBoolean("shows_notifications_for_newblogpost", true); }
    public void setDoShowNotificationForNewBlogPost(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("shows_notifications_for_newblogpost", value), isUserChange); }
    public boolean isSetupDone() { return mPrefs.getBoolean("is_setup_done", false); }
    /**
     * Setup state, purchase flags and sync bookkeeping are written with isUserChange false, so
     * they never stamp updated_at themselves.
     */
    public void markSetupDone(boolean value) { put(mPrefs.edit().putBoolean("is_setup_done", value), false); }
    public boolean doEmailForPromotion() { return mPrefs.getBoolean("do_email_for_promotion", false); }
    public void setEmailForPromotion(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("do_email_for_promotion", value), isUserChange); }
    public boolean hasUserLearnedPieClick() { return mPrefs.getBoolean("user_has_learned_pie_click", false); }
    public void setUserLearnedPieClick(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("user_has_learned_pie_click", value), isUserChange); }
    public boolean has1DrinkLog() { return mPrefs.getBoolean("has_1_drink_log", false); }
    public void setHas1DrinkLog(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("has_1_drink_log", value), isUserChange); }
    public boolean has20DrinkLog() { return mPrefs.getBoolean("has_20_drink_log", false); }
    public void setHas20DrinkLog(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("has_20_drink_log", value), isUserChange); }
    public boolean hasUserClickedPie() { return mPrefs.getBoolean("user_has_clicked_pie", false); }
    public void setUserHasClickedPie(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("user_has_clicked_pie", value), isUserChange); }
    public boolean getAlreadyRated() { return mPrefs.getBoolean("already_rated", false); }
    public void setAlreadyRated(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("already_rated", value), isUserChange); }
    public boolean getAlreadyGooglePlused() { return mPrefs.getBoolean("already_googlePlused", false); }
    public void setAlreadyGooglePlused(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("already_googlePlused", value), isUserChange); }
    public boolean hasUserLearnedDayOfWeekReminding() { return mPrefs.getBoolean("user_has_learned_day_of_week_reminding", false); }
    public void setUserHasLearnedDayOfWeekReminding(boolean value, boolean isUserChange) { put(mPrefs.edit().putBoolean("user_has_learned_day_of_week_reminding", value), isUserChange); }
    public boolean getIsPremium() { return mPrefs.getBoolean("is_premium", false); }
    public void setIsPremium(boolean value) { put(mPrefs.edit().putBoolean("is_premium", value), false); }
    public boolean getNoAds() { return mPrefs.getBoolean("no_ads", false); }
    public void setNoAds(boolean value) { put(mPrefs.edit().putBoolean("no_ads", value), false); }
    public boolean ownsFullProPromotion() { return mPrefs.getBoolean("own_full_pro_promotion", false); }
    public boolean ownsProButAdsPromotion() { return mPrefs.getBoolean("owns_pro_but_ads_promotion", false); }
    public boolean ownsNoAdsPromotion() { return mPrefs.getBoolean("own_no_ads_promotion", false); }
    /**
     * Reads the stamp that put writes; the never-set time comes back until a user change or
     * setUpdatedAt has happened.
     */
    public long getUpdatedAt() { return mPrefs.getLong("updated_at", -5364666000000L); }
    public long getLastSynced() { return mPrefs.getLong("last_synced", -5364666000000L); }
    /**
     * Sync bookkeeping such as last_synced and the server_* fields is stored without a stamp, so
     * recording a sync does not itself mark the preferences as changed again.
     */
    public void setLastSynced(long value) { put(mPrefs.edit().putLong("last_synced", value), false); }
    public String getServerId() { return mPrefs.getString("server_id", "-1"); }
    public void setServerId(String value) { put(mPrefs.edit().putString("server_id", value), false); }
    public String getServerOwner() { return mPrefs.getString("server_owner", ""); }
    public void setServerOwner(String value) { put(mPrefs.edit().putString("server_owner", value), false); }
    public String getServerCreatedBy() { return mPrefs.getString("server_created_by", ""); }
    public void setServerCreatedBy(String value) { put(mPrefs.edit().putString("server_created_by", value), false); }
    public String getServerUpdatedBy() { return mPrefs.getString("server_updated_by", ""); }
    public void setServerUpdatedBy(String value) { put(mPrefs.edit().putString("server_updated_by", value), false); }
    public long getServerCreatedAt() { return mPrefs.getLong("server_created_at", -5364666000000L); }
    public void setServerCreatedAt(long value) { put(mPrefs.edit().putLong("server_created_at", value), false); }
    public long getServerUpdatedAt() { return mPrefs.getLong("server_updated_at", -5364666000000L); }
    public void setServerUpdatedAt(long value) { put(mPrefs.edit().putLong("server_updated_at", value), false); }
    /**
     * Retry counters start at 0, and their setters overwrite them rather than increment them.
     */
    public int getPreferenceSyncRetries() { return mPrefs.getInt("preference_sync_retries", 0); }
    public void setPreferenceSyncRetries(int value) { put(mPrefs.edit().putInt("preference_sync_retries", value), false); }
    /**
     * The is_premium_* keys mirror the server_* keys for the purchase record, with the same
     * defaults: "-1" ids, empty strings and the never-set time.
     */
    public String getIsPremiumServerId() { return mPrefs.getString("is_premium_server_id", "-1"); }
    public void setIsPremiumServerId(String value) { put(mPrefs.edit().putString("is_premium_server_id", value), false); }
    public String getIsPremiumServerOwner() { return mPrefs.getString("is_premium_server_owner", ""); }
    public void setIsPremiumServerOwner(String value) { put(mPrefs.edit().putString("is_premium_server_owner", value), false); }
    public String getIsPremiumServerCreatedBy() { return mPrefs.getString("is_premium_server_created_by", ""); }
    public void setIsPremiumServerCreatedBy(String value) { put(mPrefs.edit().putString("is_premium_server_created_by", value), false); }
    public String getIsPremiumServerUpdatedBy() { return mPrefs.getString("is_premium_server_updated_by", ""); }
    public void setIsPremiumServerUpdatedBy(String value) { put(mPrefs.edit().putString("is_premium_server_updated_by", value), false); }
    public long getIsPremiumServerCreatedAt() { return mPrefs.getLong("is_premium_server_created_at", -5364666000000L); }
    public void setIsPremiumServerCreatedAt(long value) { put(mPrefs.edit().putLong("is_premium_server_created_at", value), false); }
    public long getIsPremiumServerUpdatedAt() { return mPrefs.getLong("is_premium_server_updated_at", -5364666000000L); }
    public void setIsPremiumServerUpdatedAt(long value) { put(mPrefs.edit().putLong("is_premium_server_updated_at", value), false); }
    public long getIsPremiumUpdatedAt() { return mPrefs.getLong("is_premium_updated_at", -5364666000000L); }
    public void setIsPremiumUpdatedAt(long value) { put(mPrefs.edit().putLong("is_premium_updated_at", value), false); }
    public int getIsPremiumSyncRetries() { return mPrefs.getInt("is_premium_sync_retries", 0); }
    public void setIsPremiumSyncRetries(int value) { put(mPrefs.edit().putInt("is_premium_sync_retries", value), false); }
    public int getChosenCupColor() { return mPrefs.getInt("chosen_cup_color", -1); }
    public void setChosenCupColor(int value) { put(mPrefs.edit().putInt("chosen_cup_color", value), false); }
    /**
     * The ringtone path reads "-1" while none has been chosen, a string sentinel rather than null.
     */
    public String getRingTonePath() { return mPrefs.getString("ringtone_path", "-1"); }
    public void setRingTonePath(String value) { put(mPrefs.edit().putString("ringtone_path", value), false); }
    public boolean getUseCustomSound() { return mPrefs.getBoolean("use_custom_sound", false); }
    public void setUseCustomSound(boolean value) { put(mPrefs.edit().putBoolean("use_custom_sound", value), false); }
    public void setNewSoundPresented(boolean value) { put(mPrefs.edit().putBoolean("new_sound_presented", value), false); }
    public boolean getIsSHealthReady() { return mPrefs.getBoolean("is_shealth_ready", false); }
    public long getLastSHealthSync() { return mPrefs.getLong("last_shealth_sync", -5364666000000L); }
    public void setPendingSHealthSyncs(int value) { put(mPrefs.edit().putInt("pending_shealth_syncs", value), false); }
    public void setUseSHealth(boolean value) { put(mPrefs.edit().putBoolean("use_shealth", value), false); }
    public void setRatingDialogShownAt(long value) { put(mPrefs.edit().putLong("rating_dialog_shown_at", value), false); }
    public void setGooglePlusDialogShownAt(long value) { put(mPrefs.edit().putLong("google_plus_dialog_shown_at", value), false); }
    public String getAppInviteIds() { return mPrefs.getString("app_invite_ids", ""); }
    public void setAppInviteIds(String value) { put(mPrefs.edit().putString("app_invite_ids", value), false); }
    public long getAppInvitePromoEndDate() { return mPrefs.getLong("app_invite_promo_end_date", -5364666000000L); }
    public void setAppInvitePromoEndDate(long value) { put(mPrefs.edit().putLong("app_invite_promo_end_date", value), false); }
    public boolean getAppInviteExpiredDialogShown() { return mPrefs.getBoolean("app_invite_expired_dialog_shown", false); }
    public void setAppInviteExpiredDialogShown(boolean value) { put(mPrefs.edit().putBoolean("app_invite_expired_dialog_shown", value), false); }
    public void setAppInviteDoShowSuccessfulDialog(boolean value) { put(mPrefs.edit().putBoolean("app_invite_do_show_successful_dialog", value), false); }
    public boolean getDiaryInteritialShown() { return mPrefs.getBoolean("diary_interstitial_shown", false); }
    public void setDiaryInteritialShown(boolean value) { put(mPrefs.edit().putBoolean("diary_interstitial_shown", value), false); }
    public long getDiaryInteritialShownAt() { return mPrefs.getLong("diary_interstitial_shown_at", -5364666000000L); }
    public void setDiaryInteritialShownAt(long value) { put(mPrefs.edit().putLong("diary_interstitial_shown_at", value), false); }
    /**
     * Skipped counts start at 0; their setters store whatever value the caller computed.
     */
    public int getDiaryInteritialSkippedCount() { return mPrefs.getInt("diary_interstitial_skipped_count", 0); }
    public void setDiaryInteritialSkippedCount(int value) { put(mPrefs.edit().putInt("diary_interstitial_skipped_count", value), false); }
    public int getDrinkActivityInteritialSkippedCount() { return mPrefs.getInt("drink_activity_interstitial_skipped_count", 0); }
    public void setDrinkActivityInteritialSkippedCount(int value) { put(mPrefs.edit().putInt("drink_activity_interstitial_skipped_count", value), false); }
    public int getStatisticDashboardInteritialSkippedCount() { return mPrefs.getInt("statistic_dashboard_interstitial_skipped_count", 0); }
    public void setStatisticDashboardInteritialSkippedCount(int value) { put(mPrefs.edit().putInt("statistic_dashboard_interstitial_skipped_count", value), false); }
    public int getStatisticWeekInteritialSkippedCount() { return mPrefs.getInt("statistic_week_interstitial_skipped_count", 0); }
    public void setStatisticWeekInteritialSkippedCount(int value) { put(mPrefs.edit().putInt("statistic_week_interstitial_skipped_count", value), false); }
    public int getRssReaderActualUnreadNewPostCount() { return mPrefs.getInt("rss_reader_actual_unread_new_post_count", 0); }
    public long getRssReaderLastTimeRequested() { return mPrefs.getLong("rss_reader_last_time_requested", -5364666000000L); }
    public long getRssReaderLastTimeUserVisitedBlogPosts() { return mPrefs.getLong("rss_reader_last_time_user_visited_blog_posts", -5364666000000L); }
    public int getRssReaderTimesShown() { return mPrefs.getInt("rss_reader_times_shown", 0); }
    /**
     * Text indexes start at 1; the increase methods read the current value and store one more.
     */
    public int getReminderTipTextIndex() { return mPrefs.getInt("reminder_tip_text_index", 1); }

    /**
     * An unset day of birth comes back as a Date holding the never-set time, not null.
     */
    public Date getDayOfBirth() {
        return new Date(mPrefs.getLong("day_of_birth", -5364666000000L));
    }

    /**
     * Stores milliseconds only; dayOfBirth must not be null, since getTime is called on it.
     */
    public void setDayOfBirth(Date dayOfBirth, boolean isUserChange) {
        put(mPrefs.edit().putLong("day_of_birth", dayOfBirth.getTime()), isUserChange);
    }

    /**
     * Whole years since the day of birth; the stored age while no day of birth is set.
     */
    public int getAgeFromDayOfBirth() {
        // The comparison with the never-set time lets an absent day of birth fall back to the age
        // stored by setAge.
        long dayOfBirth = mPrefs.getLong("day_of_birth", -5364666000000L);
        if (dayOfBirth == -5364666000000L) {
            return getAge();
        }
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(dayOfBirth);
        Calendar now = Calendar.getInstance();
        // Counts calendar years, then subtracts one when this year's day of the year hasn't
        // reached the birth's; e.g. someone born on day 200 of 1990 is, on day 150 of 2020, 30 - 1
        // = 29.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /**
     * The reminder times of a weekday, 1 (Monday) to 7 (Sunday); "-99" where the day has none of its own.
     */
    public RemindingTime getRemindingTime(int dayOfWeek) {
        // dayOfWeek must be 1 to 7, because other values fall outside DAY_KEYS and throw
        // ArrayIndexOutOfBoundsException; e.g. 3 gives "w" and the keys reminding_w_start_time and
        // reminding_w_end_time.
        String day = DAY_KEYS[dayOfWeek - 1];
        ArrayList<Integer> days = new ArrayList<Integer>();
        // The days list starts with only this weekday; getRemindingTimes later adds matching
        // weekdays through getDays().
        days.add(dayOfWeek);
        return new RemindingTime(mPrefs.getString("reminding_" + day + "_start_time", NOT_SET),
                mPrefs.getString("reminding_" + day + "_end_time", NOT_SET), days);
    }

    /**
     * The reminder times of the weekday of a time.
     */
    public RemindingTime getRemindingTime(long day) {
        // Converts the time to a Monday-based weekday first, so the result depends on the weekday
        // in the device's default time zone.
        return getRemindingTime(dayOfWeek(day));
    }

    /**
     * The weekdays' reminder times, one entry per distinct start and end with the days that use it.
     */
    public List<RemindingTime> getRemindingTimes() {
        // Walks Monday to Sunday, so groups come in the order their first weekday appears.
        List<RemindingTime> result = new ArrayList<RemindingTime>();
        for (int i = 1; i <= 7; i++) {
            RemindingTime time = getRemindingTime(i);
            // A day with either part unset is left out entirely rather than grouped with the
            // general window.
            if (time.getStartTime().equals(NOT_SET) || time.getEndTime().equals(NOT_SET)) {
                continue;
            }
            RemindingTime same = null;
            // Matches on both the start and end strings; e.g. Monday and Tuesday at
            // "08:00"-"22:00" with Wednesday at "09:00"-"22:00" give two entries, with days [1, 2]
            // and [3].
            for (RemindingTime r : result) {
                if (r.getStartTime().equals(time.getStartTime()) && r.getEndTime().equals(time.getEndTime())) {
                    same = r;
                }
            }
            // Adding to the found entry's days instead of adding the new entry keeps one entry per
            // distinct window.
            if (same != null) {
                same.getDays().add(i);
            } else {
                result.add(time);
            }
        }
        return result;
    }

    /**
     * Writes both strings in one edit, so a weekday never holds a new start with an old end;
     * passing "-99" for both returns the day to the general times.
     */
    public void setReminderString(String startTime, String endTime, int dayOfWeek, boolean isUserChange) {
        String day = DAY_KEYS[dayOfWeek - 1];
        put(mPrefs.edit().putString("reminding_" + day + "_start_time", startTime)
                .putString("reminding_" + day + "_end_time", endTime), isUserChange);
    }

    /**
     * Uses the current time, so the result is today's start in the default time zone.
     */
    public long getReminderStartTime() {
        return getReminderStartTime(System.currentTimeMillis());
    }

    /**
     * The reminder start on the calendar day of the given time.
     */
    public long getReminderStartTime(long day) {
        RemindingTime time = getRemindingTime(day);
        // The weekday's own start wins; only the "-99" sentinel falls back to the general start
        // string.
        String start = time.getStartTime().equals(NOT_SET) ? getReminderStartString() : time.getStartTime();
        return atTime(day, start);
    }

    /**
     * The reminder end of the calendar day of the given time; an end before the start lies on the next day.
     */
    public long getReminderEndTime(long day) {
        // Example: a general end of "02:00" with a start of "08:00" gives 02:00 of the same day,
        // which is not after 08:00, so one day is added and the window ends at 02:00 the next
        // morning.
        RemindingTime time = getRemindingTime(day);
        String end = time.getEndTime().equals(NOT_SET) ? getReminderEndString() : time.getEndTime();
        long endTime = atTime(day, end);
        // The comparison is with the start of the same day, computed again here; an end equal to
        // the start also moves a day ahead, which gives a full 24-hour window.
        if (endTime <= getReminderStartTime(day)) {
            endTime += 24L * 60 * 60 * 1000;
        }
        return endTime;
    }

    /**
     * Reminders are on, and the day of the time has reminder times.
     */
    public boolean getUseReminder(long time) {
        // The global use_reminder switch is checked first, so the window calculation only runs
        // when reminders are on; both windows use the same time argument.
        return getUseReminder() && getReminderEndTime(time) > getReminderStartTime(time);
    }

    /**
     * Each reminder level keeps its own index under a key ending in the level number, and the
     * index starts at 1.
     */
    public int getReminderShortTextIndexByLevel(int level) {
        return mPrefs.getInt("reminder_short_text_index_" + level, 1);
    }

    /**
     * Stores one more than the current index, e.g. 1 becomes 2; the value is not wrapped to any
     * range here.
     */
    public void increaseReminderShortTextIndexByLevel(int level) {
        put(mPrefs.edit().putInt("reminder_short_text_index_" + level, getReminderShortTextIndexByLevel(level) + 1), false);
    }

    public void increaseReminderTipTextIndex() {
        put(mPrefs.edit().putInt("reminder_tip_text_index", getReminderTipTextIndex() + 1), false);
    }

    public void increaseRssReaderTimesShown() {
        put(mPrefs.edit().putInt("rss_reader_times_shown", getRssReaderTimesShown() + 1), false);
    }

    /**
     * Each placeholder item has its own key, and items never hidden read true.
     */
    public boolean getShowRssPlaceholderItemAgain(String item) {
        return mPrefs.getBoolean("show_rss_placeholder_item_again_" + item, true);
    }

    /**
     * The three quick-drink buttons of the pro pie widget: cup size ids, -1 for the default.
     */
    public ArrayList<Integer> getProPieConfig() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // The list is stored as comma-separated ids, "-1,-1,-1" by default, which gives three -1
        // entries; each part must parse as an int, or Integer.valueOf throws
        // NumberFormatException.
        for (String id : mPrefs.getString("pro_pie_config", "-1,-1,-1").split(",")) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    public void setProPieConfig(ArrayList<Integer> ids) {
        StringBuilder value = new StringBuilder();
        for (Integer id : ids) {
            // Puts a comma before every id after the first, e.g. [3, -1, 7] becomes "3,-1,7",
            // which getProPieConfig splits back.
            value.append(value.length() > 0 ? "," : "").append(id);
        }
        put(mPrefs.edit().putString("pro_pie_config", value.toString()), false);
    }

    private static int dayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        // Example: Monday is 2 in Calendar, and (2 + 5) % 7 + 1 = 1; Sunday is 1, and (1 + 5) % 7
        // + 1 = 7.
        calendar.setTimeInMillis(time);
        // Calendar counts Sunday as 1; the reminder keys start on Monday.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /**
     * Keeps the date of day and replaces the hour and minute with those of the "HH:mm" string,
     * zeroing seconds and milliseconds; e.g. "07:30" with any time of a day gives 07:30:00.000
     * that day.
     */
    private static long atTime(long day, String hoursAndMinutes) {
        Calendar calendar = Calendar.getInstance();
        try {
            Calendar time = Calendar.getInstance();
            // The parsed Date only supplies the hour and minute; its own date is ignored.
            time.setTime(new SimpleDateFormat("HH:mm").parse(hoursAndMinutes));
            calendar.setTimeInMillis(day);
            calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        } catch (ParseException e) {
            // An unparseable string leaves the hour and minute of day itself, so only the seconds
            // and milliseconds are cleared below.
            calendar.setTimeInMillis(day);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
