// Stand-in for Firebase Remote Config (config service, not to be had here; the tree names its pieces configprovider.*,
// configstore.*, remoteconfig.ConfigSync): no server, so only the defaults it is given are served.
package configstore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Remote Config's ConfigCacheClient: holds one snapshot in memory. */
public class ConfigCache {
    private ConfigSnapshot cached;

    public synchronized ConfigSnapshot getCached() {
        return cached;
    }

    public synchronized Task<ConfigSnapshot> get() {
        // No disk read here, while Remote Config's cache client loads the snapshot from its file
        // when nothing is held in memory.
        return Tasks.forResult(cached);
    }

    public synchronized Task<ConfigSnapshot> put(ConfigSnapshot snapshot) {
        cached = snapshot;
        return Tasks.forResult(snapshot);
    }

    public synchronized void clear() {
        cached = null;
    }
}
