/*
 * Wraps one account's preferences file, opened per instance, and routes each setting either to
 * AccountPreferences or straight to a key in that file. Getters that go through AccountPreferences
 * use its defaults, while direct getters supply their own, with NOT_SET for absent times. Direct
 * setters write with apply and, except height and the locale factor, do not stamp the sync time;
 * the commit-style methods do nothing but stamp it. The weather helpers store two copies of a
 * WeatherData under the weather_ and cached_weather_ key prefixes, and the RSS times are read once
 * into fields at construction.
 */
package com.zalrano.hydrocoach.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.share.cup.CupRecord;
import com.zalrano.hydrocoach.share.sync.Defaults;
import com.zalrano.hydrocoach.util.DialogHelper;
import com.zalrano.hydrocoach.util.RemindingTime;
import com.zalrano.hydrocoach.util.ReminderTime;
import com.zalrano.hydrocoach.util.intake.IntakeHelper;
import com.zalrano.hydrocoach.util.target.IntakeState;
import com.zalrano.hydrocoach.util.weather.model.WeatherData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The v1-v3 settings of the current account, in the shared preferences file named after the account. What
 * AccountPreferences keeps (profile, cups, reminders, purchases) is read and written through it, under the same
 * keys. A setter with isUserChange true stamps the change for the cloud sync, as AccountPreferences' do.
 */
public class AppSettings {

    /**
     * Default for every time read from the file when its key is absent, and the value
     * setWeatherUpdated(false) writes, so "never set" and "cleared" read the same.
     */
    private static final long NOT_SET = -5364666000000L;

    public final Context context;
    public final SharedPreferences preferences;
    /**
     * Both are the same object as preferences, so a write through any of the three is seen through
     * the others.
     */
    public final SharedPreferences prefs;
    public final SharedPreferences sharedPreferences;
    /**
     * Obtained once per instance; the profile, cup, reminder and purchase methods delegate to it,
     * and commit and stamp use its setUpdatedAt to mark a change for the cloud sync.
     */
    private final AccountPreferences account;

    /**
     * Read once at construction with NOT_SET as the default; this class never writes them back, so
     * a later change in the file is not seen by an existing instance, and a change to a field is
     * not saved.
     */
    public long lastRssRequestTime;
    public long firstRssRequestTimeWithResults;
    public long lastTimeUserVisitedBlogPosts;

    private AppSettings(Context context) {
        // Holds the application context when there is one, falling back to the given context if
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The file is named after the account that is current at construction, so an instance kept
        // across an account switch goes on reading the old account's file.
        preferences = this.context.getSharedPreferences(PreferenceHepler.getCurrentAccount(this.context), Context.MODE_PRIVATE);
        prefs = preferences;
        sharedPreferences = preferences;
        account = AccountPreferences.getInstance(this.context);
        lastRssRequestTime = preferences.getLong("RssReaderLastTimeRequested", NOT_SET);
        firstRssRequestTimeWithResults = preferences.getLong("RssReaderFirstTimeRequestedWithResults", NOT_SET);
        lastTimeUserVisitedBlogPosts = preferences.getLong("RssReaderLastTimeUserVisitedBlogPosts", NOT_SET);
    }

    public static AppSettings getInstance(Context context) {
        // Every call builds a fresh instance that rereads the current account and the RSS times;
        // from and get behave the same way.
        return new AppSettings(context);
    }

    public static AppSettings from(Context context) {
        return getInstance(context);
    }

    public static AppSettings get(Context context) {
        return getInstance(context);
    }

    private void put(SharedPreferences.Editor editor) {
        // apply updates memory at once, so a getter called right after sees the new value; the
        // disk write happens in the background and reports no failure.
        editor.apply();
    }

    // ---- changes: a changed setting is stamped, so the cloud sync sends the settings again

    public void commit() { account.setUpdatedAt(); }
    /**
     * This method and the others down to onReminderTimesChanged only stamp the update time; the
     * key argument does not affect the result, so any key marks the whole settings for sending.
     */
    public void save() { commit(); }
    public void saveSettings() { commit(); }
    public void notifyChanged(String key) { commit(); }
    public void notifyPreferenceChanged(String key) { commit(); }
    public void onPreferenceChanged(String key) { commit(); }
    public void handlePreferenceChange(String key) { commit(); }
    public void onReminderTimesChanged() { commit(); }
    /**
     * Stamps first, then builds a DialogHelper with updateNotifications(true) and runs it on the
     * held context.
     */
    public void updateNotification() { commit(); new DialogHelper.Builder().updateNotifications(true).build().run(context); }

    // ---- profile

    public int getAge() { return account.getAge(); }
    /**
     * Unlike getAge, which returns the stored age, this asks AccountPreferences for the age
     * derived from the day of birth.
     */
    public int getAgeYears() { return account.getAgeFromDayOfBirth(); }
    public void setAge(int age, boolean isUserChange) { account.setAge(age, isUserChange); }
    public int getGender() { return account.getGender(); }
    public int getGenderCode() { return getGender(); }
    public void setGender(int gender, boolean isUserChange) { account.setGender(gender, isUserChange); }
    public int getWeight() { return account.getWeight(); }
    public int getWeightKg() { return getWeight(); }
    public void setWeight(int weight, boolean isUserChange) { account.setWeight(weight, isUserChange); }
    /**
     * Read directly, with -1 when never set, and written directly by setHeight, which stamps only
     * when isUserChange is true.
     */
    public int getHeight() { return preferences.getInt("height", -1); }
    public int getHeightCm() { return getHeight(); }
    public void setHeight(int height, boolean isUserChange) { put(preferences.edit().putInt("height", height)); stamp(isUserChange); }
    public String getName() { return account.getName(); }
    public String getUserName() { return getName(); }
    public String getDisplayName() { return getName(); }
    public void setName(String name, boolean isUserChange) { account.setName(name, isUserChange); }
    /**
     * Read straight from the file with NOT_SET as the default, while setBirthDate writes through
     * AccountPreferences.
     */
    public long getDayOfBirth() { return preferences.getLong("day_of_birth", NOT_SET); }
    public long getBirthDate() { return getDayOfBirth(); }
    public void setBirthDate(Date dayOfBirth, boolean isUserChange) { account.setDayOfBirth(dayOfBirth, isUserChange); }
    public int getLifestyle() { return account.getLifeStyle(); }
    public int getLifestyleLevel() { return getLifestyle(); }
    public int getActivityLevel() { return getLifestyle(); }
    public void setLifestyle(int lifestyle, boolean isUserChange) { account.setLifeStyle(lifestyle, isUserChange); }
    public void setLocaleFactor(int factor, boolean isUserChange) { put(preferences.edit().putInt("locale_factor", factor)); stamp(isUserChange); }
    /**
     * Shares the "locale_factor" key with setLocaleFactor; when never set it reads 100.
     */
    public int getHydrationFactor() { return preferences.getInt("locale_factor", 100); }

    /**
     * Called after a direct write, so a user change is sent with the next sync, while a
     * programmatic change (isUserChange false) leaves the update time alone.
     */
    private void stamp(boolean isUserChange) {
        if (isUserChange) {
            account.setUpdatedAt();
        }
    }

    // ---- units and cups (unit type 1 millilitres, 2 fluid ounces)

    public int getUnitType() { return account.getDefaultUnitTypeId(); }
    public int getUnitTypeId() { return getUnitType(); }
    public int getUnitSystem() { return getUnitType(); }
    public int getDefaultUnitType() { return getUnitType(); }
    public int getDrinkUnitType() { return getUnitType(); }
    public int getSelectedCupSize() { return getDefaultCupSize(); }
    public void setUnitType(int unitTypeId, boolean isUserChange) { account.setDefaultUnitTypeId(unitTypeId, isUserChange); }
    /**
     * Only unit type 1 counts as metric; 2 or any other value reads false. setUseMetric always
     * records the choice as a user change.
     */
    public boolean isUseMetric() { return getUnitType() == 1; }
    public void setUseMetric(boolean useMetric) { setUnitType(useMetric ? 1 : 2, true); }
    public int getDefaultCupSize() {
        // Falls back to the unit's default when no positive amount is stored: an amount of 0 with
        // unit type 2 returns Defaults.defaultCupSize(2), while 250 is returned as is.
        int amount = account.getDefaultCupSizeAmount();
        return amount > 0 ? amount : Defaults.defaultCupSize(getUnitType());
    }
    /**
     * Unlike getDefaultCupSize, this returns the stored amount without the fallback, so it can be
     * zero or negative.
     */
    public int getUnit() { return account.getDefaultCupSizeAmount(); }
    /**
     * In both methods the argument does not change the result; each returns getDefaultCupSize().
     */
    public int getGulpSize(int unitTypeId) { return getDefaultCupSize(); }
    public int getCupSize(int weight) { return getDefaultCupSize(); }
    /**
     * The id is stored as a string and parsed here; Integer.parseInt throws NumberFormatException
     * when it is not a decimal number, and so do the two overloads below that delegate to this
     * method.
     */
    public int getDefaultCupSizeId() { return Integer.parseInt(account.getDefaultCupSizeId()); }
    public int getDefaultCupSizeId(Context context, int unitTypeId) { return getDefaultCupSizeId(); }
    public int getCupSizeId(Context context, int unitTypeId) { return getDefaultCupSizeId(); }
    public int getCupColor() { return account.getChosenCupColor(); }
    /**
     * Cup shape and style are read straight from the file, with fixed defaults when never set;
     * getThemeId, getLevelStyle and getCupIndex all return the style.
     */
    public int getCupShape() { return preferences.getInt("default_cup_type_id", 3050); }
    public int getCupStyle() { return preferences.getInt("default_cup_theme_id", 10); }
    public int getThemeId() { return getCupStyle(); }
    public int getLevelStyle() { return getCupStyle(); }
    public int getCupIndex(int weight) { return getCupStyle(); }
    /** The amount a cup picture shows filled, and the capacity of the default cup (its row's, else the amount). */
    public int getCupSizeIndex(int amount) { return amount; }
    public int getCupFillLevel(int amount) {
        // Looks up the default cup's row through IntakeHelper and asks for its capacity in the
        // current unit; when no row is found, the given amount comes back unchanged, for example
        // 300 stays 300.
        CupRecord cup = IntakeHelper.getCupSize(context, getDefaultCupSizeId());
        return cup != null ? cup.maxAmountFor(getUnitType()) : amount;
    }

    // ---- the daily target

    public boolean useStaticAmount() { return account.getUseStaticDailyAmount(); }
    public int getStaticAmount() { return account.getStaticDailyAmount(); }
    /**
     * Stores the fixed daily amount only; whether it is used depends on useStaticAmount, which
     * this setter leaves as it is.
     */
    public void setDailyTarget(int amount, boolean isUserChange) { account.setStaticDailyAmount(amount, isUserChange); }
    public long getLastUpdate() { return account.getUpdatedAt(); }
    /** The minutes between two reminders. */
    public int getRate() { return account.getRemindDelay(); }

    // ---- reminders: the general window ("HH:mm" wake and sleep time) and the weekdays' own (1 Monday to 7 Sunday)

    public String getStartTime(int dayOfWeek) {
        String start = account.getRemindingTime(dayOfWeek).getStartTime();
        // "-99" marks a weekday with no window of its own, so the general wake string is used
        // instead; for example, a Monday entry of "-99" gives getReminderStartString(), while
        // "08:30" is returned as is.
        return start.equals("-99") ? account.getReminderStartString() : start;
    }
    public String getEndTime(int dayOfWeek) {
        String end = account.getRemindingTime(dayOfWeek).getEndTime();
        // Same rule for the end: "-99" falls back to the general sleep string.
        return end.equals("-99") ? account.getReminderEndString() : end;
    }
    public String getReminderStartTime(int dayOfWeek) { return getStartTime(dayOfWeek); }
    public String getReminderEndTime(int dayOfWeek) { return getEndTime(dayOfWeek); }
    public long getStartTime() { return account.getReminderStartTime(); }
    /**
     * Unlike getStartTime(), this passes the current time as the day for which the end is
     * computed.
     */
    public long getEndTime() { return account.getReminderEndTime(System.currentTimeMillis()); }
    /**
     * A new SimpleDateFormat on each call formats the window for the day of the given time as
     * "HH:mm" in the default time zone; a start at 7:05 gives "07:05".
     */
    public String formatFromTime(long day) { return new SimpleDateFormat("HH:mm").format(new Date(account.getReminderStartTime(day))); }
    public String formatToTime(long day) { return new SimpleDateFormat("HH:mm").format(new Date(account.getReminderEndTime(day))); }
    /**
     * Returns NOT_SET when the general wake time was never written to this file, rather than
     * whatever AccountPreferences would compute; the bedtime getter below does the same with its
     * own key.
     */
    public long getWakeTimeFor(long day) { return preferences.contains("reminding_start_time") ? account.getReminderStartTime(day) : NOT_SET; }
    public long getBedtimeFor(long day) { return preferences.contains("reminding_end_time") ? account.getReminderEndTime(day) : NOT_SET; }
    public long getWakeTimeMillis() { return getWakeTimeFor(System.currentTimeMillis()); }
    public long getBedtimeMillis() { return getBedtimeFor(System.currentTimeMillis()); }
    /**
     * Keeps only hours and minutes in "HH:mm" form, in the default time zone, and always records a
     * user change, so the date part of time is dropped.
     */
    public void setWakeTime(Date time) { account.setReminderStartString(new SimpleDateFormat("HH:mm").format(time), true); }
    public void setSleepTime(Date time) { account.setReminderEndString(new SimpleDateFormat("HH:mm").format(time), true); }
    public void setBedtime(Date time) { setSleepTime(time); }
    public void saveStartTime(Date time) { setWakeTime(time); }
    public void saveEndTime(Date time) { setSleepTime(time); }
    public void removeReminder(String startTime, String endTime, int dayOfWeek, boolean isUserChange) {
        // Hands the given start and end to setReminderString for that weekday, the same call
        // saveReminder makes; the strings the caller passes decide what is stored.
        account.setReminderString(startTime, endTime, dayOfWeek, isUserChange);
    }
    public ReminderTime getReminderTime(int dayOfWeek) {
        // The returned ReminderTime covers just the one requested day, with the weekday's "-99"
        // entries already replaced by the general window.
        ArrayList<Integer> days = new ArrayList<Integer>();
        days.add(dayOfWeek);
        return new ReminderTime(getStartTime(dayOfWeek), getEndTime(dayOfWeek), days);
    }
    public void saveReminder(String startTime, String endTime, int dayOfWeek, boolean isUserChange, boolean notify) {
        account.setReminderString(startTime, endTime, dayOfWeek, isUserChange);
    }
    public List<ReminderTime> getReminderTimes() {
        List<ReminderTime> times = new ArrayList<ReminderTime>();
        // Copies each stored window with its days, in the order AccountPreferences returns them;
        // "-99" entries are copied unchanged, unlike in getReminderTime.
        for (RemindingTime time : account.getRemindingTimes()) {
            times.add(new ReminderTime(time.getStartTime(), time.getEndTime(), time.getDays()));
        }
        return times;
    }
    /** The start of the reminder window of the day of the given time ... */
    public long getNextDayStart(long day) { return account.getReminderStartTime(day); }
    /** ... and its end. */
    public long getPreviousDayEnd(long day) { return account.getReminderEndTime(day); }
    public boolean isReminderEnabled() { return account.getUseReminder(); }
    public boolean isStatusInfoShown() { return account.getShowStatusInfo(); }
    public int getRemindRepeatCount() { return account.getRemindRepeatCount(); }
    public void setRemindRepeatCount(int count, boolean isUserChange) { account.setRemindRepeatCount(count, isUserChange); }
    public int getRemindDelayMinutes() { return account.getRemindDelay(); }
    public void setRemindDelay(int minutes, boolean isUserChange) { account.setRemindDelay(minutes, isUserChange); }
    public int getSnoozeDuration() { return getRemindDelayMinutes(); }
    public String getRingtonePath() { return account.getRingTonePath(); }
    /**
     * Reads the key named by the string resource, resolved through the passed context; returns the
     * empty string when no colour was chosen.
     */
    public String getLedColorName(Context context) { return preferences.getString(context.getString(R.string.key_led_color), ""); }

    // ---- registration and setup

    public boolean isSetupDone() { return account.isSetupDone(); }
    public boolean isRegistrationComplete() { return isSetupDone(); }
    public void setRegistered(boolean registered) { account.markSetupDone(registered); }
    /**
     * Writes the same "data_input_skipped" flag that isDataSkipped reads, without stamping the
     * update time.
     */
    public void setInitialized(boolean initialized) { put(preferences.edit().putBoolean("data_input_skipped", initialized)); }
    public boolean isDataSkipped() { return preferences.getBoolean("data_input_skipped", false); }
    public long getLastSyncMillis() { return account.getLastSynced(); }
    /**
     * Defaults to false, so a fresh account file reads as not yet synced.
     */
    public boolean isInitialSyncDone() { return preferences.getBoolean("initial_sync_done", false); }
    public void setInitialSyncDone(boolean done) { put(preferences.edit().putBoolean("initial_sync_done", done)); }

    // ---- purchases: what the store reported as bought

    public boolean isPro() { return account.getIsPremium(); }
    public void setProPurchased(boolean purchased) { account.setIsPremium(purchased); }
    public boolean isNoAdsPurchased() { return account.getNoAds(); }
    public void setNoAdsPurchased(boolean purchased) { account.setNoAds(purchased); }
    public void setPurchaseTime(long time) { put(preferences.edit().putLong("purchase_time", time)); }

    // ---- partners: Samsung Health, Fitbit, Google Fit, Play Games

    public boolean isSHealthEnabled() { return preferences.getBoolean("use_shealth", false); }
    public boolean isSHealthSyncEnabled() { return isSHealthEnabled(); }
    /**
     * Defaults to true, unlike the "use_shealth" switch, which defaults to false.
     */
    public boolean isSHealthAutoSync() { return preferences.getBoolean("shealth_auto_sync", true); }
    public boolean isSHealthPermissionGranted() { return account.getIsSHealthReady(); }
    /**
     * Written straight to the file under "is_shealth_ready", with no stamp, while the permission
     * getter above reads through AccountPreferences.
     */
    public void setSHealthAvailable(boolean available) { put(preferences.edit().putBoolean("is_shealth_ready", available)); }
    public long getSHealthLastUpdate() { return account.getLastSHealthSync(); }
    public void setSHealthLastSync(long time) { put(preferences.edit().putLong("last_shealth_sync", time)); }
    /**
     * True only when both the switch and the readiness are set; if either is false, or the switch
     * was never written, the result is false.
     */
    public boolean shouldUpdateFromSHealth() { return isSHealthEnabled() && isSHealthPermissionGranted(); }
    public int getShealthTileType() { return preferences.getInt("shealth_tile_view", 1); }
    public int getTileView() { return getShealthTileType(); }
    public void setTileView(int view) { put(preferences.edit().putInt("shealth_tile_view", view)); }
    public boolean isFourthTileViewEnabled() { return preferences.getBoolean("shealth_fourth_tile_view", false); }
    public boolean isFitbitEnabled() { return preferences.getBoolean("use_fitbit", false); }
    public boolean isFitbitSyncEnabled() { return isFitbitEnabled(); }
    public void setFitbitTokenRequired(boolean required) { put(preferences.edit().putBoolean("fitbit_token_required", required)); }
    /**
     * With "use_fitbit" true and "fitbit_token_required" never written, the result is true;
     * setFitbitTokenRequired(true) turns it false until the flag is set back to false.
     */
    public boolean shouldRequestFitbitSync() { return isFitbitEnabled() && !preferences.getBoolean("fitbit_token_required", false); }
    /**
     * The "last_partner_sync" time reads NOT_SET until it is first written.
     */
    public long getLastBrateVelTime() { return preferences.getLong("last_partner_sync", NOT_SET); }
    public void setLastBrateVelTime(long time) { put(preferences.edit().putLong("last_partner_sync", time)); }
    /**
     * Removes each key outright rather than writing an empty value, so any later read gets its
     * caller's default.
     */
    public void clearFitbitReadWaterIntakes() { put(preferences.edit().remove("fitbit_read_water_intakes")); }
    public void clearFitbitWriteWaterIntakes() { put(preferences.edit().remove("fitbit_write_water_intakes")); }
    /**
     * Reports the "use_google_fit" switch that setUseGoogleFit writes.
     */
    public boolean isFlagged() { return preferences.getBoolean("use_google_fit", false); }
    public void setUseGoogleFit(boolean use) { put(preferences.edit().putBoolean("use_google_fit", use)); }
    public void setWeightFromFit(boolean use) { put(preferences.edit().putBoolean("google_fit_weight", use)); }
    /**
     * Both Google Fit weight options default to true when never written.
     */
    public boolean googleFitUseLatestWeight() { return preferences.getBoolean("google_fit_use_latest_weight", true); }
    public void setUseLatestWeight(boolean use) { put(preferences.edit().putBoolean("google_fit_use_latest_weight", use)); }
    public boolean googleFitShowSaveWeightDialog() { return preferences.getBoolean("google_fit_show_save_weight_dialog", true); }
    public void setShowSaveWeightDialog(boolean show) { put(preferences.edit().putBoolean("google_fit_show_save_weight_dialog", show)); }
    public boolean isPlayGamesSignedIn() { return preferences.getBoolean("play_games_signed_in", false); }
    public void setPlayGamesSignedIn(boolean signedIn) { put(preferences.edit().putBoolean("play_games_signed_in", signedIn)); }

    // ---- weather

    public boolean isWeatherEnabled() { return preferences.getBoolean("use_weather", false); }
    public boolean isAutoWeatherEnabled() { return isWeatherEnabled(); }
    public boolean isAutoFill() { return preferences.getBoolean("weather_auto_fill", true); }
    public int getWeatherLevel() { return preferences.getInt("weather_level", 0); }
    public int getWeatherRetries() { return preferences.getInt("weather_retries", 0); }
    public void setWeatherRetries(int retries) { put(preferences.edit().putInt("weather_retries", retries)); }
    /**
     * true records the current time and false writes NOT_SET, so a cleared timestamp and one never
     * written read alike.
     */
    public void setWeatherUpdated(boolean updated) { put(preferences.edit().putLong("weather_updated_at", updated ? System.currentTimeMillis() : NOT_SET)); }

    // ---- blog

    public long getLastBlogSyncTime() { return lastRssRequestTime; }
    /**
     * The count defaults to 0, and setNewBlogPostsCount writes the same key; the blog sync time
     * above comes from the constructor's snapshot, not from a fresh read.
     */
    public int getNewItemCount() { return preferences.getInt("rss_reader_new_item_count", 0); }
    public void setNewItemCount(int count) { put(preferences.edit().putInt("rss_reader_new_item_count", count)); }
    public void setNewBlogPostsCount(int count) { setNewItemCount(count); }

    // ---- the automatic weather update (util.weather.service.WeatherService)

    /** The weather last saved with its place (saveWeather); not valid while none was saved. */
    public WeatherData getWeather() { return readWeather("weather_"); }

    /** The weather in force with its place, time and icon; the automatic update refreshes it. */
    public void saveWeather(WeatherData weather) { writeWeather("weather_", weather); }

    /** The weather before the last automatic update changed the day's target. */
    public void setCachedWeather(WeatherData weather) { writeWeather("cached_weather_", weather); }

    /** The day's target after the last automatic weather update. */
    public void saveIntakeState(IntakeState state) { put(preferences.edit().putInt("weather_updated_target", state.amount)); }

    private void writeWeather(String prefix, WeatherData weather) {
        // Each field goes under the prefix plus a fixed suffix, so saveWeather and
        // setCachedWeather keep two independent copies in one file; all the puts share one editor
        // and reach memory together on apply.
        SharedPreferences.Editor editor = preferences.edit().putBoolean(prefix + "valid", weather.valid)
                .putInt(prefix + "temperature", weather.temperature).putString(prefix + "description", weather.description)
                .putBoolean(prefix + "is_auto", weather.isAuto).putLong(prefix + "timestamp", weather.timestamp)
                .putString(prefix + "place", weather.placeName).putString(prefix + "country", weather.country)
                .putString(prefix + "icon", weather.icon);
        // SharedPreferences has no double type, so the coordinates are stored as decimal strings;
        // with a null location, no lat or lng key is written or removed.
        if (weather.location != null) {
            editor.putString(prefix + "lat", String.valueOf(weather.location.latitude))
                    .putString(prefix + "lng", String.valueOf(weather.location.longitude));
        }
        put(editor);
    }

    private WeatherData readWeather(String prefix) {
        // Fills every field from the prefix's keys, using false, 20, null and NOT_SET when a key
        // is absent, so a prefix never written yields valid false.
        WeatherData weather = new WeatherData();
        weather.valid = preferences.getBoolean(prefix + "valid", false);
        weather.temperature = preferences.getInt(prefix + "temperature", 20);
        weather.description = preferences.getString(prefix + "description", null);
        weather.isAuto = preferences.getBoolean(prefix + "is_auto", false);
        weather.timestamp = preferences.getLong(prefix + "timestamp", NOT_SET);
        weather.placeName = preferences.getString(prefix + "place", null);
        weather.country = preferences.getString(prefix + "country", null);
        weather.icon = preferences.getString(prefix + "icon", null);
        // The place is restored only when lat was written; lng defaults to "0" if missing, and a
        // stored string that is not a number makes parseDouble throw NumberFormatException.
        if (preferences.contains(prefix + "lat")) {
            weather.location = new LatLng(Double.parseDouble(preferences.getString(prefix + "lat", "0")),
                    Double.parseDouble(preferences.getString(prefix + "lng", "0")));
            // Both location fields refer to the same LatLng object.
            weather.latLng = weather.location;
        }
        return weather;
    }

    /** The user's cups hold one of the cup type (a cup size row of that type that is not deleted). */
    public boolean isCupTypeUsed(int cupTypeId) {
        // Asks the provider only for the _id of cup size rows with the given type that are not
        // marked deleted; the row count alone answers the question.
        Cursor c = context.getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI, new String[]{"_id"},
                "cup_type_id=? AND is_deleted=0", new String[]{String.valueOf(cupTypeId)}, null);
        // A null cursor, which a ContentResolver query can return, counts as no cup of that type.
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            // Closed in finally, so the cursor is released even if getCount throws.
            c.close();
        }
    }
}
