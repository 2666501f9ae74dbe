/*
 * Wraps the shared app.prefs2.AppPreferences singleton and the SharedPreferences file it holds, so
 * this class and the wrapped object read and write the same keys. Some reads go through the
 * wrapped object's getters, and others read the file directly under a fixed key. The display and
 * sound setters update the wrapped object's field first and then store the key, which keeps its
 * in-memory value and the file in step. The notify methods null those fields so the next getter
 * call reads the file again. Purchase details are stored per sku under keys built from the sku
 * plus a suffix.
 */
package com.zalrano.hydrocoach.data.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The first Firebase version's device preferences, on the app's preferences file
 * (app.prefs2.AppPreferences, "hydro_coach_pref_v4"): the values the current app keeps are read
 * and written through it, the V4 migration's flags and the store's purchase details under their
 * own keys.
 */
public final class AppPreferences {
    /**
     * Created on the first getInstance call under the class lock and kept for the life of the
     * process.
     */
    private static AppPreferences instance;

    private final app.prefs2.AppPreferences appPrefs;
    /**
     * The same SharedPreferences object the wrapped instance uses, so a key written here is
     * visible to it and the reverse.
     */
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        appPrefs = app.prefs2.AppPreferences.getInstance(context);
        prefs = appPrefs.prefs;
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds on to a screen.
            // Contexts passed to later calls are ignored.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /** The account's data is still to be synced to this device (the initial sync screen). */
    public boolean isInitialSyncPending() {
        return appPrefs.getNeedsInitialDataSync();
    }

    /**
     * Reports the initial-sync flag and nothing else, so it is true only while the account's first
     * sync is pending.
     */
    public boolean isSyncPending() {
        return isInitialSyncPending();
    }

    /** The first use was completed (intro and daily goal). */
    public boolean isOnboardingComplete() {
        return prefs.getBoolean("firstUseCompleted", false);
    }

    /** The app's theme: 10 light, 20 dark, 30 following the device. */
    public int getThemeMode() {
        int themeId = appPrefs.getAppThemeId();
        // Maps the wrapped object's theme id: 1 gives 10, 2 gives 20, and any other value, unset
        // included, gives 30. For example, a stored 2 returns 20.
        return themeId == 1 ? 10 : themeId == 2 ? 20 : 30;
    }

    /** The team screen was opened once, so its drawer item loses the "new" badge. */
    public boolean isTeamFeatureSeen() {
        return appPrefs.getLaunchedTeam();
    }

    public boolean isAchievementsFeatureSeen() {
        return prefs.getBoolean("achievementsFeatureSeen", false);
    }

    /** "Do you like the app?" was answered no. */
    public boolean isRatingDismissed() {
        return appPrefs.getLikeAppDialogNoPressed();
    }

    /** The feedback of a user who dislikes the app was sent. */
    public boolean isFeedbackSent() {
        return appPrefs.getDislikeDialogSubmitPressed();
    }

    /** The rating dialog's rate button was pressed. */
    public boolean isAppRated() {
        return appPrefs.getRatingDialogRatePressed();
    }

    /** "Do you like the app?" was answered yes, so the user was asked to rate it. */
    public boolean isRateAppPromptShown() {
        return appPrefs.getLikeAppDialogYesPressed();
    }

    public void saveOrderId(String sku, String orderId) {
        // The key is the sku followed by "OrderId", so sku "abc" is stored under "abcOrderId". A
        // later call for the same sku overwrites it, and apply() writes to disk asynchronously.
        prefs.edit().putString(sku + "OrderId", orderId).apply();
    }

    public void savePurchaseTime(String sku, long purchaseTime) {
        prefs.edit().putLong(sku + "PurchaseTime", purchaseTime).apply();
    }

    public void saveSignature(String sku, String signature) {
        prefs.edit().putString(sku + "Signature", signature).apply();
    }

    public boolean isV4MigrationDone() {
        // Stays false until setV4MigrationDone(true) has been stored.
        return prefs.getBoolean("v4MigrationDone", false);
    }

    public void setV4MigrationDone(boolean done) {
        prefs.edit().putBoolean("v4MigrationDone", done).apply();
    }

    /** The migration ended offline, so its uploads still wait for the connection. */
    public void setV4MigrationNeedsSync(boolean needsSync) {
        prefs.edit().putBoolean("v4MigrationNeedsSync", needsSync).apply();
    }

    public boolean isV4MigrationRunning() {
        // The flag is kept in the file, so it survives a restart until
        // setV4MigrationRunning(false) is called.
        return prefs.getBoolean("v4MigrationRunning", false);
    }

    public void setV4MigrationRunning(boolean running) {
        prefs.edit().putBoolean("v4MigrationRunning", running).apply();
    }

    /** The lifestyle last chosen, kept on the device. */
    public void setLastLifestyle(int lifestyle) {
        prefs.edit().putInt("lastLifestyle", lifestyle).apply();
    }

    /** The cup the one-cup widget adds (the cup's key in the database). */
    public void setOneCupWidgetCupKey(int widgetId, String cupKey) {
        appPrefs.setWidget1x1CupSizeId(widgetId, cupKey);
    }

    /** The cups the pro pie widget offers (their keys in the database). */
    public void setProPieWidgetCupKeys(int widgetId, ArrayList<String> cupKeys) {
        // The wrapped setter takes the list before the widget id, the reverse of this method's
        // parameters.
        appPrefs.setWidgetProPieCupSizeIds(cupKeys, widgetId);
    }

    /** A partner's transaction type (10 receive drinks, 11 send drinks, ...) is switched on or off. */
    public void setBrateVelEnabled(String partner, int transactionType, boolean enabled) {
        appPrefs.setPartnerTransactionTypeEnabled(partner, transactionType, enabled);
    }

    // ---- the first Firebase version's display and sound pages, on the values the app's own pages keep
    // (themes as stored: 10 light, 20 dark, 30 following the device, -1 not chosen)

    public int getAppTheme() {
        // Reads the file directly, not the wrapped object's field, and returns the raw stored
        // value or -1 when none was ever stored.
        return prefs.getInt("appThemeId", -1);
    }

    public void setAppTheme(int theme) {
        // The wrapped field is set before the file write, so reads through the wrapped object see
        // the new value at once even though apply() is asynchronous.
        appPrefs.appThemeId = theme;
        prefs.edit().putInt("appThemeId", theme).apply();
    }

    public int getWidgetTheme() {
        return prefs.getInt("appWidgetThemeId", -1);
    }

    public void setWidgetTheme(int theme) {
        appPrefs.appWidgetThemeId = theme;
        prefs.edit().putInt("appWidgetThemeId", theme).apply();
    }

    public int getNotificationTheme() {
        return prefs.getInt("appNotificationThemeId", -1);
    }

    public void setNotificationTheme(int theme) {
        appPrefs.appNotificationThemeId = theme;
        prefs.edit().putInt("appNotificationThemeId", theme).apply();
    }

    public boolean isWidgetTransparentBackground() {
        // Read through the wrapped getter, unlike the theme getters above, which read the file.
        return appPrefs.getUseTransparentWidgetBackground();
    }

    public void setWidgetTransparentBackground(boolean transparent) {
        appPrefs.useTransparentWidgetBackground = transparent;
        prefs.edit().putBoolean("useTransparentWidgetBackground", transparent).apply();
    }

    /** The reminders' sound. */
    public String getRingtonePath() {
        return appPrefs.getRingTonePath();
    }

    public void setRingtonePath(String path) {
        appPrefs.ringTonePath = path;
        prefs.edit().putString("RingTonePath", path).apply();
    }

    public boolean isCustomSoundEnabled() {
        return appPrefs.getUseCustomSound();
    }

    /** The sound was changed where it is stored: the next read takes the stored one. */
    public void notifyRingtoneChanged() {
        appPrefs.ringTonePath = null;
    }

    public void notifyCustomSoundChanged() {
        // Same as notifyRingtoneChanged, for the custom-sound flag. The field is a reference type,
        // so null can mark it as not yet read.
        appPrefs.useCustomSound = null;
    }
}
