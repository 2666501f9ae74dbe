/*
 * Lazily creates the single AdManager on the first getProvider() call and returns that same
 * instance afterwards. The method is synchronized, so concurrent first calls cannot build two
 * managers.
 */
package I4;

import app.ads2.AdManager;
import app.util3.AppHelper;

/**
 * The app's merged static helpers of this name that the main screen calls: getProvider() is the one ads provider
 * of the process (the AdManager that loads, caches and shows the interstitial and makes the banners).
 */
public final class AdsProviderHolder {
    private static AppHelper adsProvider;

    private AdsProviderHolder() {
    }

    public static synchronized AppHelper getProvider() {
        if (adsProvider == null) {
            adsProvider = new AdManager();
        }
        return adsProvider;
    }
}
