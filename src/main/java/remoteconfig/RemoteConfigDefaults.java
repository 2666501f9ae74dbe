/*
 * Holds bundled default values for configuration keys and resolves typed reads against remote
 * config when remote lookups are enabled. A lazily created singleton is built under a shared lock.
 * Every getter first requires the key to have a bundled default, then, if remoteEnabled is true,
 * consults the provider. Any exception is logged and the bundled default is returned. Float and
 * integer reads try the active snapshot, then the defaults snapshot, and treat a resolved zero as
 * "no value", so the bundled default wins.
 */
package remoteconfig;

import configstore.ConfigCache;
import configstore.ConfigSnapshot;
import configstore.RemoteConfigClient;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import util.ValueUtils;

import configprovider.RemoteConfigProvider;

public final class RemoteConfigDefaults {
    public static final String TAG = ValueUtils.makeLogTag("RemoteTags99");
    /**
     * Guards the check-and-create of the singleton so concurrent callers cannot build two
     * instances.
     */
    public static final Object LOCK = new Object();
    /**
     * Read and written only while holding LOCK, inside getInstance.
     */
    public static RemoteConfigDefaults instance = null;
    /**
     * Starts false. While false, every getter returns the bundled default without touching the
     * provider.
     */
    public final AtomicBoolean remoteEnabled = new AtomicBoolean(false);
    public final AtomicBoolean remoteFetched = new AtomicBoolean(false);
    /**
     * Raw map from key to a boxed Float, Integer, Boolean or String. Each getter casts to its own
     * type, so reading a key with the wrong getter throws ClassCastException before any remote
     * lookup.
     */
    public final HashMap defaults;

    /**
     * Float defaults are boxed explicitly as Float because getFloat casts to Float. The int
     * literals autobox to Integer for getInteger.
     */
    public RemoteConfigDefaults() {
        HashMap map = new HashMap();
        map.put("TARGET_CALC_FOOD_WATER_FACTOR", Float.valueOf(0.65f));
        map.put("TARGET_CALC_LIFESTYLE_FACTOR_NORMAL", Float.valueOf(1.17f));
        map.put("TARGET_CALC_LIFESTYLE_FACTOR_SOFT", Float.valueOf(1f));
        map.put("TARGET_CALC_LIFESTYLE_FACTOR_HARD", Float.valueOf(1.33f));
        map.put("TARGET_CALC_LIFESTYLE_FACTOR_VERY_HARD", Float.valueOf(1.5f));
        map.put("TARGET_CALC_ML_PER_KG_AGE_0", 120);
        map.put("TARGET_CALC_ML_PER_KG_AGE_1", 95);
        map.put("TARGET_CALC_ML_PER_KG_AGE_4", 75);
        map.put("TARGET_CALC_ML_PER_KG_AGE_7", 60);
        map.put("TARGET_CALC_ML_PER_KG_AGE_10", 50);
        map.put("TARGET_CALC_ML_PER_KG_AGE_13", 40);
        map.put("TARGET_CALC_ML_PER_KG_AGE_19", 35);
        map.put("TARGET_CALC_ML_PER_KG_AGE_51", 30);
        map.put("TARGET_CALC_NURSING_FACTOR", Float.valueOf(1.05f));
        map.put("TARGET_CALC_WEATHER_FACTOR_COLD", Float.valueOf(1.1f));
        map.put("TARGET_CALC_WEATHER_FACTOR_HOT", Float.valueOf(1.2f));
        map.put("TARGET_CALC_WEATHER_FACTOR_NORMAL", Float.valueOf(1f));
        map.put("TARGET_CALC_WEATHER_FACTOR_VERY_HOT", Float.valueOf(1.4f));
        // One shared TRUE and one shared FALSE are reused for the boolean defaults that follow.
        Boolean bool = Boolean.TRUE;
        map.put("ADMOB_USE_CUSTOMIZED_BANNER_WEEK_STATISTIC", bool);
        map.put("ADMOB_USE_CUSTOMIZED_BANNER_MONTH_STATISTIC", bool);
        map.put("ADMOB_USE_CUSTOMIZED_BANNER_YEAR_STATISTIC", bool);
        map.put("ADMOB_USE_CUSTOMIZED_BANNER_INTAKE_BOTTOM", bool);
        map.put("ADMOB_USE_CUSTOMIZED_BANNER_INTAKE_TOP", bool);
        Boolean bool2 = Boolean.FALSE;
        map.put("ADMOB_SHOW_INTAKE_BANNER_ON_TOP", bool2);
        map.put("ADMOB_USE_CUSTOMIZED_BANNER_SETTINGS_BOTTOM", bool);
        map.put("ADMOB_USE_CUSTOMIZED_BANNER_SETTINGS_TOP", bool);
        map.put("ADMOB_SHOW_SETTINGS_BANNER_ON_TOP", bool2);
        map.put("ADMOB_USE_CUSTOMIZED_BANNER_DASHOBARD", bool);
        map.put("ADMOB_USE_DESIGNED_FOR_FAMILIES", bool);
        map.put("DISCOUNT_PRO_MIN_DAYS_BETWEEN_DISCOUNTS", 2);
        map.put("DISCOUNT_PRO_POPUP_EVERY_X_INPUT", 3);
        map.put("DISCOUNT_PRO_POPUP_HOURS_BEFORE_DISCOUNT_END", 2);
        map.put("DISCOUNT_PRO_POPUP_MAX_PER_DAY", 2);
        map.put("DISCOUNT_PRO_CODED_FIRST_WELCOME_ACTIVE", bool);
        map.put("DISCOUNT_PRO_CODED_FIRST_WELCOME_MIN_DAYS_IN_USE", 2);
        map.put("DISCOUNT_PRO_CODED_FIRST_WELCOME_PERCENT", 20);
        map.put("DISCOUNT_PRO_CODED_FIRST_WELCOME_HOURS_VALID", 24);
        map.put("DISCOUNT_PRO_CODED_SECOND_WELCOME_ACTIVE", bool);
        map.put("DISCOUNT_PRO_CODED_SECOND_WELCOME_MIN_DAYS_IN_USE", 7);
        map.put("DISCOUNT_PRO_CODED_SECOND_WELCOME_PERCENT", 20);
        map.put("DISCOUNT_PRO_CODED_SECOND_WELCOME_HOURS_VALID", 24);
        map.put("DISCOUNT_PRO_CODED_LOYAL_USER_ACTIVE", bool);
        map.put("DISCOUNT_PRO_CODED_LOYAL_USER_MIN_DAYS_IN_USE", 14);
        map.put("DISCOUNT_PRO_CODED_LOYAL_USER_PERCENT", 30);
        map.put("DISCOUNT_PRO_CODED_LOYAL_USER_HOURS_VALID", 24);
        map.put("DISCOUNT_PRO_CODED_VERY_LOYAL_USER_ACTIVE", bool);
        map.put("DISCOUNT_PRO_CODED_VERY_LOYAL_USER_MIN_DAYS_IN_USE", 28);
        map.put("DISCOUNT_PRO_CODED_VERY_LOYAL_USER_PERCENT", 50);
        map.put("DISCOUNT_PRO_CODED_VERY_LOYAL_USER_HOURS_VALID", 24);
        map.put("DISCOUNT_PRO_REMOTE_ACTIVE", bool2);
        map.put("DISCOUNT_PRO_REMOTE_CAMPAIGN_NAME", "remote_discount");
        map.put("DISCOUNT_PRO_REMOTE_PERCENT", 50);
        map.put("DISCOUNT_PRO_REMOTE_HOURS_VALID", 24);
        map.put("DISCOUNT_PRO_REMOTE_MIN_START_DATE", "");
        map.put("DISCOUNT_PRO_REMOTE_MAX_START_DATE", "");
        map.put("DISCOUNT_PRO_REMOTE_DIALOG_BACKGROUND_IMG_URL", "");
        map.put("DISCOUNT_PRO_REMOTE_DIALOG_BACKGROUND_TOP_HEX_COLOR", "");
        map.put("DISCOUNT_PRO_REMOTE_DIALOG_BACKGROUND_BOTTOM_HEX_COLOR", "");
        map.put("DISCOUNT_PRO_REMOTE_DIALOG_USE_DARK_THEME", bool2);
        map.put("ADMOB_USE_UNLOCK_DAY_AD", bool);
        this.defaults = map;
    }

    /**
     * Every call takes the lock. The first call creates the instance, and later calls return that
     * same object.
     */
    public static RemoteConfigDefaults getInstance() {
        RemoteConfigDefaults remoteConfigDefaults;
        synchronized (LOCK) {
            if (instance == null) {
                instance = new RemoteConfigDefaults();
            }
            remoteConfigDefaults = instance;
        }
        return remoteConfigDefaults;
    }

    /**
     * Unknown keys throw even when remote has a value. With remote enabled, the provider's answer
     * is returned as is, including false. A provider exception is logged and the bundled default
     * is used instead.
     */
    public final boolean getBoolean(String key) {
        Object obj = this.defaults.get(key);
        if (obj == null) {
            throw new RuntimeException("no default value defined for RemoteConfigKey: ".concat(key));
        }
        // The default is unboxed before the remote check, so a non-Boolean default fails here
        // whether or not remote is enabled.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        if (this.remoteEnabled.get()) {
            try {
                return RemoteConfigProvider.get().getBoolean(key);
            } catch (Exception e) {
                Log.e(TAG, "getBoolean failed", e);
            }
        }
        return booleanValue;
    }

    public final float getFloat(String key) {
        Object obj = this.defaults.get(key);
        if (obj == null) {
            throw new RuntimeException("no default value defined for RemoteConfigKey: ".concat(key));
        }
        float floatValue = ((Float) obj).floatValue();
        if (this.remoteEnabled.get()) {
            try {
                RemoteConfigClient client = RemoteConfigProvider.get().client;
                ConfigCache activeCache = client.activeCache;
                ConfigSnapshot activeSnapshot = activeCache.getCached();
                // Stays null if there is no defaults snapshot or the key cannot be read from it.
                Double defaultValue = null;
                Double activeValue;
                if (activeSnapshot != null) {
                    try {
                        // org.json throws JSONException when the key is absent or not numeric, and
                        // that case is treated as having no active value.
                        activeValue = activeSnapshot.values.getDouble(key);
                    } catch (JSONException e) {
                        activeValue = null;
                    }
                } else {
                    activeValue = null;
                }
                double remoteValue;
                if (activeValue != null) {
                    // Read notification is sent only on an active-snapshot hit, with the snapshot
                    // fetched again from the cache.
                    client.notifyValueRead(key, activeCache.getCached());
                    remoteValue = activeValue;
                } else {
                    // Fall back to the bundled defaults before giving up
                    ConfigSnapshot defaultSnapshot = client.defaultsCache.getCached();
                    if (defaultSnapshot != null) {
                        try {
                            defaultValue = defaultSnapshot.values.getDouble(key);
                        } catch (JSONException e) {
                        }
                    }
                    if (defaultValue != null) {
                        remoteValue = defaultValue;
                    } else {
                        // Nothing in either snapshot: the miss is logged and 0.0 acts as the "not
                        // found" marker.
                        RemoteConfigClient.logMissingValue(key, "Double");
                        remoteValue = 0.0;
                    }
                }
                // Zero doubles as "not found", so a remote value of exactly 0.0 cannot override
                // the default. For example, if remote says 0 for TARGET_CALC_WEATHER_FACTOR_HOT,
                // the result is still 1.2.
                if (remoteValue != 0.0) {
                    // Narrowing to float can lose precision from the JSON double.
                    return (float) remoteValue;
                }
            } catch (Exception e) {
                Log.e(TAG, "getFloat failed", e);
            }
        }
        return floatValue;
    }

    /**
     * Mirrors getFloat, reading longs instead of doubles and using zero as the "not found" marker.
     */
    public final int getInteger(String key) {
        Object obj = this.defaults.get(key);
        if (obj == null) {
            throw new RuntimeException("no default value defined for RemoteConfigKey: ".concat(key));
        }
        int intValue = ((Integer) obj).intValue();
        if (this.remoteEnabled.get()) {
            try {
                RemoteConfigClient client = RemoteConfigProvider.get().client;
                ConfigCache activeCache = client.activeCache;
                ConfigSnapshot activeSnapshot = activeCache.getCached();
                Long defaultValue = null;
                Long activeValue;
                if (activeSnapshot != null) {
                    try {
                        // JSONException here means the key is missing or not convertible to a
                        // long, and is treated as absent.
                        activeValue = activeSnapshot.values.getLong(key);
                    } catch (JSONException e) {
                        activeValue = null;
                    }
                } else {
                    activeValue = null;
                }
                long remoteValue;
                if (activeValue != null) {
                    client.notifyValueRead(key, activeCache.getCached());
                    remoteValue = activeValue;
                } else {
                    // Fall back to the bundled defaults before giving up
                    ConfigSnapshot defaultSnapshot = client.defaultsCache.getCached();
                    if (defaultSnapshot != null) {
                        try {
                            defaultValue = defaultSnapshot.values.getLong(key);
                        } catch (JSONException e) {
                        }
                    }
                    if (defaultValue != null) {
                        remoteValue = defaultValue;
                    } else {
                        RemoteConfigClient.logMissingValue(key, "Long");
                        remoteValue = 0L;
                    }
                }
                // A remote 0 is ignored, for example DISCOUNT_PRO_REMOTE_PERCENT configured as 0
                // still yields the default 50.
                if (remoteValue != 0L) {
                    // The long is narrowed to int by keeping the low 32 bits, so 4294967296
                    // becomes 0. That result is returned, not the default, because the zero check
                    // ran on the long.
                    return (int) remoteValue;
                }
            } catch (Exception e) {
                Log.e(TAG, "getInteger failed", e);
            }
        }
        return intValue;
    }
}
