/*
 * A one-method callback, run with no arguments once an ad has loaded.
 */
package app.ads2;

/**
 * Told when an ad the caller asked for has loaded (AdManager, BannerAdListener call onReady).
 */
public interface AdReadyCallback {

    void onReady();
}
