/*
 * Receives the result of the InterstitialAd.load started by AdManager.initializeSdk and updates
 * the manager's type-10 cache and load state.
 */
package app.ads2;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

///
/// Stores the loaded interstitial ad in the owning manager, or drops it and reports the failure
///
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final AdManager owner;

    public InterstitialLoadCallback(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        AdManager adManager = owner;
        // Clearing the ad and its time leaves isReady false and gives shouldShowDialog nothing to
        // show.
        adManager.loadedAds.remove(10);
        adManager.loadedAt.remove(10);
        adManager.onLoadFailed(loadAdError);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        AdManager adManager = owner;
        // The ad is stored before onLoaded runs, so a ready callback fired from there already sees
        // isReady as true.
        adManager.loadedAds.put(10, interstitialAd);
        adManager.onLoaded();
    }
}
