// Stand-in for Firebase Remote Config (config service, not to be had here; the tree names its pieces configprovider.*,
// configstore.*, remoteconfig.ConfigSync): no server, so only the defaults it is given are served.
package configstore;

import org.json.JSONObject;

/** Stand-in for Remote Config's ConfigContainer: one set of key/values. */
public class ConfigSnapshot {
    public final JSONObject values;
    /**
     * A plain millisecond count here, while Remote Config's ConfigContainer keeps the fetch time
     * as a Date.
     */
    public final long fetchTime;

    public ConfigSnapshot(JSONObject values, long fetchTime) {
        this.values = values;
        this.fetchTime = fetchTime;
    }
}
