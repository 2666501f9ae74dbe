package app.ads2;

import Q3.m_2;

import app.analytics.AnalyticsHelper;
import app.util3.AppHelper;

/**
 * A successful load is forwarded to the caller's callback. A failure is only logged, so the
 * callback never runs for a banner that fails.
 */
public final class BannerAdListener extends Q3.c_2 {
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
    public void onAdFailedToLoad(m_2 error) {
        AnalyticsHelper.getInstance().logAdLoadError(error.a,
                AppHelper.getAdPlacementId(adType),
                error.toString());
        manager.getClass();
        int i = AdManager.FIRST_INDEX;
    }

    @Override
    public void onAdImpression() { }

    @Override
    public void onAdLoaded() {
        // callback is called without a null check, so callers must pass a non-null one.
        callback.onReady();
    }

    @Override
    public void onAdOpened() { }
}
