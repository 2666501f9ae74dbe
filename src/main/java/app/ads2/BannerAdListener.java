/*
 * Passes banner load results for one ad type back to the app. A successful load calls the ready
 * callback given to AdManager.layoutChild, and a failed load logs the error code and text under
 * that type's placement id. The other banner events are ignored.
 */
package app.ads2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.analytics.AnalyticsHelper;
import app.util3.AppHelper;

public final class BannerAdListener extends AdListener {
    public final AdManager manager;
    public final int adType;
    public final AdReadyCallback callback;

    public BannerAdListener(AdManager adManager, int adType, AdReadyCallback callback) {
        this.manager = adManager;
        this.adType = adType;
        this.callback = callback;
    }

    @Override
    public void onAdClicked() { }

    @Override
    public void onAdClosed() { }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        AnalyticsHelper.getInstance().logAdLoadError(error.getCode(),
                AppHelper.getAdPlacementId(adType),
                error.toString());
        manager.getClass();
        int i = AdManager.FIRST_INDEX;
    }

    @Override
    public void onAdImpression() { }

    @Override
    public void onAdLoaded() {
        // callback must not be null, since it is called here without a check.
        callback.onReady();
    }

    @Override
    public void onAdOpened() { }
}
