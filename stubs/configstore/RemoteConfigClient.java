// Stand-in for Firebase Remote Config (config service, not to be had here; the tree names its pieces configprovider.*,
// configstore.*, remoteconfig.ConfigSync): no server, so only the defaults it is given are served.
package configstore;

import android.util.Log;

import org.json.JSONException;

/**
 * Stand-in for Remote Config's ConfigGetParameterHandler: a value comes from the active snapshot
 * (never filled here: there is no server) or else from the defaults snapshot.
 */
public class RemoteConfigClient {
    public final ConfigCache activeCache = new ConfigCache();
    public final ConfigCache defaultsCache = new ConfigCache();

    /** Value-read listeners (personalization) do not exist here. */
    public void notifyValueRead(String key, ConfigSnapshot snapshot) {}

    public static void logMissingValue(String key, String type) {
        Log.w("FirebaseRemoteConfig", "No value of type '" + type + "' exists for parameter key '" + key + "'.");
    }

    private static String stringIn(ConfigCache cache, String key) {
        ConfigSnapshot s = cache.getCached();
        if (s == null) return null;
        try {
            return s.values.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getString(String key) {
        String v = stringIn(activeCache, key);
        if (v != null) {
            notifyValueRead(key, activeCache.getCached());
            return v;
        }
        v = stringIn(defaultsCache, key);
        if (v != null) return v;
        logMissingValue(key, "String");
        return "";
    }

    public boolean getBoolean(String key) {
        String v = stringIn(activeCache, key);
        if (v == null) v = stringIn(defaultsCache, key);
        if (v == null) {
            logMissingValue(key, "Boolean");
            return false;
        }
        // Only true, 1, yes and on count here, and any other value is false; Firebase also accepts
        // t and y, and tries the default when the active value is no boolean.
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on");
    }
}
