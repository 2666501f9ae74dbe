// Stand-in for Firebase Remote Config (config service, not to be had here; the tree names its pieces configprovider.*,
// configstore.*, remoteconfig.ConfigSync): no server, so only the defaults it is given are served.
package remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import configprovider.RemoteConfigProvider;
import configstore.ConfigCache;
import configstore.ConfigSnapshot;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for FirebaseRemoteConfig's setup side: setDefaults stores the defaults snapshot that the
 * getters fall back to; firstSource is the activated snapshot (stays empty: nothing is fetched),
 * secondSource the defaults; start() has no server to fetch from.
 */
public class ConfigSync {
    private static ConfigSync instance;

    public final ConfigCache firstSource;
    public final ConfigCache secondSource;
    public final Executor executor = Executors.newSingleThreadExecutor();

    private ConfigSync() {
        RemoteConfigProvider provider = RemoteConfigProvider.get();
        this.firstSource = provider.client.activeCache;
        this.secondSource = provider.client.defaultsCache;
    }

    public static synchronized ConfigSync getInstance() {
        if (instance == null) instance = new ConfigSync();
        return instance;
    }

    public Task<Void> setDefaults(Map<?, ?> defaults) {
        JSONObject values = new JSONObject();
        try {
            for (Map.Entry<?, ?> e : defaults.entrySet()) {
                Object v = e.getValue();
                values.put(String.valueOf(e.getKey()), v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v));
            }
        } catch (org.json.JSONException e) {
            return Tasks.forException(e);
        }
        // Held in memory only, while Remote Config also writes the defaults to its defaults file.
        secondSource.put(new ConfigSnapshot(values, System.currentTimeMillis()));
        return Tasks.forResult(null);
    }

    /** Fetch and activate: there is no server, so the activated snapshot stays as it is. */
    public void start() {}
}
