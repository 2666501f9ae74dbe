package app.ads2;

/**
 * Told by AdManager and BannerAdListener when an ad has loaded and can be placed.
 */
public interface AdReadyCallback {
    void onReady();
}
