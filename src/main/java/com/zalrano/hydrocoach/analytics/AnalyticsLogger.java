/*
 * Every setter ends in set, which turns the value into text with String.valueOf, lower-cases it
 * and hands it to FirebaseAnalytics as a user property, so true becomes "true" and 1985 becomes
 * "1985". The log methods below either reuse those setters or hand the value to AnalyticsHelper
 * and CommonUtils, which turn it into a name or another form before it is recorded.
 */
package com.zalrano.hydrocoach.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsHelper;
import app.model.TemperatureRange;
import app.util4.CommonUtils;
import units.UnitType;

/**
 * The analytics user properties of the first Firebase version (set by the V4 migration from the
 * legacy data), under the app's property names where it has them (app.analytics.AnalyticsEvents).
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static void setBirthYear(Context context, int year) {
        set(context, AnalyticsEvents.BIRTH_YEAR, year);
    }

    public static void setLifestyle(Context context, int lifestyle) {
        set(context, AnalyticsEvents.LIFESTYLE_EVENT, lifestyle);
    }

    public static void setWeather(Context context, int weather) {
        set(context, "weather", weather);
    }

    public static void setAutoWeatherInUse(Context context, boolean inUse) {
        set(context, AnalyticsEvents.AUTO_WEATHER_EVENT, inUse);
    }

    public static void setWeight(Context context, int weight) {
        set(context, "weight", weight);
    }

    public static void setDailyGoal(Context context, long goal) {
        set(context, "daily_goal", goal);
    }

    public static void setThemePurchaseCount(Context context, int count) {
        set(context, AnalyticsEvents.USER_PROPERTY_THEME_COUNT, count);
    }

    public static void setDataVersion(Context context, int version) {
        set(context, "data_version", version);
    }

    /**
     * Sends the raw id, say "1", while logUnitSystem writes a name under the same property, so
     * whichever runs last decides the stored value.
     */
    public static void setUnitType(Context context, int unitTypeId) {
        set(context, AnalyticsEvents.UNIT_TYPE, unitTypeId);
    }

    public static void setPregnant(Context context, boolean pregnant) {
        set(context, AnalyticsEvents.PREGNANCY_SET, pregnant);
    }

    public static void setNursing(Context context, boolean nursing) {
        set(context, AnalyticsEvents.NURSING_SET, nursing);
    }

    /**
     * Stored under AnalyticsEvents.booleanPreferenceName as "true" or "false".
     */
    public static void setRemindersEnabled(Context context, boolean enabled) {
        set(context, AnalyticsEvents.booleanPreferenceName, enabled);
    }

    public static void setProUser(Context context, boolean pro) {
        set(context, AnalyticsEvents.USER_PROPERTY_PRO, pro);
    }

    public static void setWeatherEnabled(Context context, boolean enabled) {
        set(context, "weather_enabled", enabled);
    }

    public static void setNoAds(Context context, boolean noAds) {
        set(context, AnalyticsEvents.USER_PROPERTY_NO_ADS, noAds);
    }

    private static void set(Context context, String name, Object value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, String.valueOf(value).toLowerCase(Locale.US));
    }

    // ---- the first Firebase version's settings pages (as the app's own pages record the same changes)

    public static void logBirthYear(Context context, int year) {
        setBirthYear(context, year);
    }

    public static void logPregnancy(Context context, boolean pregnant) {
        setPregnant(context, pregnant);
    }

    public static void logNursing(Context context, boolean nursing) {
        setNursing(context, nursing);
    }

    /** The unit system (1 metric, 2 US) by its name. */
    public static void logUnitSystem(Context context, int unitTypeId) {
        set(context, AnalyticsEvents.UNIT_TYPE, AnalyticsHelper.unitName(UnitType.fromValue(unitTypeId), null));
    }

    public static void logTemperature(Context context, TemperatureRange range) {
        // Unlike the setters, the range is not sent through set but handed whole to
        // CommonUtils.logLaunchType.
        CommonUtils.logLaunchType(context, range);
    }

    /** The daily target (an amount as the summaries keep it). */
    public static void logDailyTarget(Context context, long amount) {
        // logTimestampProperty takes the amount first and the context second, the reverse of the
        // other calls here.
        CommonUtils.logTimestampProperty(amount, context);
    }

    /** Where the target came from: 10 own amount, 20 predefined, 30 calculated (AnalyticsHelper.pageName's 1, 2, 3). */
    public static void logTargetSource(Context context, int source) {
        // Integer division truncates, so 25 gives 2 and any value below 10 gives 0.
        CommonUtils.logEnumProperty(context, source / 10);
    }
}
