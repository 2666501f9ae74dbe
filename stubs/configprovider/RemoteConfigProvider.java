// Stand-in for Firebase Remote Config (config service, not to be had here; the tree names its pieces configprovider.*,
// configstore.*, remoteconfig.ConfigSync): no server, so only the defaults it is given are served.
package configprovider;

import configstore.RemoteConfigClient;

/** Stand-in for FirebaseRemoteConfig's value getters (one shared instance). */
public class RemoteConfigProvider {
    private static RemoteConfigProvider instance;

    public final RemoteConfigClient client = new RemoteConfigClient();

    public static synchronized RemoteConfigProvider get() {
        if (instance == null) instance = new RemoteConfigProvider();
        return instance;
    }

    public boolean getBoolean(String key) {
        return client.getBoolean(key);
    }

    public String getString(String key) {
        return client.getString(key);
    }
}
