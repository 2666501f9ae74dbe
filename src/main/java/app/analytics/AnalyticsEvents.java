/*
 * Holds only string constants, used as event and user property names; the class cannot be
 * instantiated.
 */
package app.analytics;

/**
 * Names of the analytics events and user properties the app sends (FirebaseAnalytics.logEvent and
 * setUserProperty).
 */
public final class AnalyticsEvents {
    /**
     * These values are the names stored on the analytics side, so changing one starts a new
     * property or event there instead of renaming the old one.
     */
    public static final String USER_PROPERTY_PRO = "pro";
    public static final String USER_PROPERTY_NO_ADS = "no_ads";
    public static final String USER_PROPERTY_THEME_COUNT = "theme_count";
    public static final String SUBSCRIPTION_PROPERTY = "subscribed";
    public static final String UNIT_TYPE = "unit_type";
    public static final String BIRTH_YEAR = "birth_year";
    public static final String PREGNANCY_SET = "pregnancy_set";
    public static final String NURSING_SET = "nursing_set";
    public static final String LIFESTYLE_EVENT = "lifestyle";
    public static final String AUTO_WEATHER_EVENT = "auto_weather";

    /**
     * The field names here differ from their values: code refers to the field name, but analytics
     * sees only the string, such as "first_launch".
     */
    public static final String booleanProperty = "subscribed_pro";
    public static final String timestampName = "first_launch";
    public static final String enumName = "gender";
    public static final String booleanPreferenceName = "reminders_on";
    public static final String launchTypeName = "launch_type";
    public static final String durationBucket = "setup_duration";

    private AnalyticsEvents() {
    }
}
