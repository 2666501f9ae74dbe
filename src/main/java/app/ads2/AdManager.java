/*
 * Keeps one interstitial ad (type 10) cached and shows it, and builds adaptive banner views for
 * the other ad types. initializeSdk reuses a cached interstitial under three hours old or starts a
 * new load. InterstitialLoadCallback then fills loadedAds and calls onLoaded or onLoadFailed, and
 * both of these clear the in-flight mark in loadingIds. shouldShowDialog takes the cached ad out,
 * updates the show counters in preferences and shows the ad with an InterstitialShowCallback. The
 * sparse arrays and the set are keyed by ad type and shared with those callbacks.
 */
package app.ads2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

import app.analytics.AnalyticsHelper;
import app.multiplex.ComponentAdapter;
import app.prefs2.AppPreferences;
import app.util3.AppHelper;
import mainui.ActivityListener;
import remoteconfig.RemoteConfigDefaults;
import util.ValueUtils;

///
/// Loads, caches and shows the interstitial ad and creates banner ad views
///
public final class AdManager extends AppHelper {
    static {
        FIRST_INDEX = 0;
        ValueUtils.makeLogTag(AdManager.class.getSimpleName());
    }
    public final static int FIRST_INDEX;

    /**
     * Ready callbacks waiting on an ad type, keyed by type. onLoaded calls the entry and removes
     * it, while onLoadFailed removes it without calling it.
     */
    @SuppressWarnings("SparseArrayUsage")
    public final SparseArray pendingCallbacks = new SparseArray();
    /**
     * Loaded ads keyed by type. Entry 10 holds the cached InterstitialAd that isReady tests and
     * shouldShowDialog takes out.
     */
    @SuppressWarnings("SparseArrayUsage")
    public final SparseArray loadedAds = new SparseArray();
    /**
     * Load time per type, as a Long of epoch milliseconds. initializeSdk uses it to expire a
     * cached interstitial after 10800000 ms, which is 3 hours.
     */
    @SuppressWarnings("SparseArrayUsage")
    public final SparseArray loadedAt = new SparseArray();
    @SuppressWarnings("SparseArrayUsage")
    public final SparseArray lastErrors = new SparseArray();
    /**
     * Ad types with a load in flight. initializeSdk returns early while 10 is in the set, so only
     * one interstitial load runs at a time, and both load outcomes remove it.
     */
    public final HashSet loadingIds = new HashSet();
    /**
     * While this is false, initializeSdk reports a load failure instead of requesting an ad.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public ConsentForm consentForm = null;
    /**
     * The main screen waiting for the ads SDK to start (MainActivity.initAds); AdInitListener starts
     * the interstitial load for it and clears it.
     */
    public ActivityListener initCallback = null;

    /**
     * Maps an ad type to its ad unit id. Types 10 to 13 and 40 to 41 are fixed, and 30 to 35 each
     * pick one of two ids by a remote config flag. Types 33 and 34 first pick the top or bottom
     * pair by another flag. Types 20 to 22 return an empty string, and any other type throws
     * IllegalStateException, so callers must pass a listed type.
     */
    public static String getAdUnitId(int adType) {
        switch (adType) {
            case 10:
                return "ca-app-pub-0000000000000000/0000000001";
            case 11:
                return "ca-app-pub-0000000000000000/0000000002";
            case 12:
                return "ca-app-pub-0000000000000000/0000000003";
            case 13:
                return "ca-app-pub-0000000000000000/0000000004";

            case 20:
            case 21:
            case 22:
                return "";

            case 30:
                return RemoteConfigDefaults.getInstance().getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_WEEK_STATISTIC")
                        ? "ca-app-pub-0000000000000000/0000000005" : "ca-app-pub-0000000000000000/0000000006";
            case 31:
                return RemoteConfigDefaults.getInstance().getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_MONTH_STATISTIC")
                        ? "ca-app-pub-0000000000000000/0000000007" : "ca-app-pub-0000000000000000/0000000008";
            case 32:
                return RemoteConfigDefaults.getInstance().getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_YEAR_STATISTIC")
                        ? "ca-app-pub-0000000000000000/0000000009" : "ca-app-pub-0000000000000000/0000000010";
            case 33:
                if (RemoteConfigDefaults.getInstance().getBoolean("ADMOB_SHOW_INTAKE_BANNER_ON_TOP")) {
                    return RemoteConfigDefaults.getInstance().getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_INTAKE_TOP")
                            ? "ca-app-pub-0000000000000000/0000000011" : "ca-app-pub-0000000000000000/0000000012";
                } else {
                    return RemoteConfigDefaults.getInstance().getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_INTAKE_BOTTOM")
                            ? "ca-app-pub-0000000000000000/0000000013" : "ca-app-pub-0000000000000000/0000000014";
                }
            case 34:
                if (RemoteConfigDefaults.getInstance().getBoolean("ADMOB_SHOW_SETTINGS_BANNER_ON_TOP")) {
                    return RemoteConfigDefaults.getInstance().getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_SETTINGS_TOP")
                            ? "ca-app-pub-0000000000000000/0000000015" : "ca-app-pub-0000000000000000/0000000016";
                } else {
                    return RemoteConfigDefaults.getInstance().getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_SETTINGS_BOTTOM")
                            ? "ca-app-pub-0000000000000000/0000000017" : "ca-app-pub-0000000000000000/0000000018";
                }
            case 35:
                return RemoteConfigDefaults.getInstance().getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_DASHOBARD")
                        ? "ca-app-pub-0000000000000000/0000000019" : "ca-app-pub-0000000000000000/0000000020";

            case 40:
                return "ca-app-pub-0000000000000000/0000000021";
            case 41:
                return "ca-app-pub-0000000000000000/0000000022";
        }

        throw new IllegalStateException("wrong ad id");
    }

    /**
     * Shows the cached interstitial if there is one and returns true, otherwise logs the ad as
     * passed and returns false. A null activity returns false before the cache is touched.
     * listener is cast to ComponentAdapter at once, so it must be one or null.
     */
    @Override
    public boolean shouldShowDialog(FragmentActivity activity, Object listener) {
        ComponentAdapter connectionListener = (ComponentAdapter) listener;
        if (activity == null) {
            return false;
        } else {
            // The ad is removed from the cache before the null check, so each loaded ad is shown
            // at most once and the next show needs a new load through initializeSdk.
            InterstitialAd ad = (InterstitialAd) loadedAds.get(10);
            loadedAds.remove(10);
            loadedAt.remove(10);

            if (ad != null) {
                AppPreferences prefs = AppPreferences.getInstance(activity.getApplicationContext());
                prefs.getClass();

                long currentTimeMilis = System.currentTimeMillis();
                SharedPreferences local = prefs.prefs;
                // Every key is the type-10 placement id plus a suffix, so each placement keeps its
                // own last-shown time, last day and counts.
                local.edit().putLong(getAdPlacementId(10) + "_LastShownAt", currentTimeMilis).apply();

                long now = System.currentTimeMillis();
                String adLastDayShown = getAdPlacementId(10) + "_adLastDayShown";
                long adLastDayShownValue = local.getLong(adLastDayShown, -5364666000000L);
                // Both times are cut to the start of their day, so only the calendar day matters.
                // Last shown at 23:50 and now at 00:10 the next day differ and reset the count,
                // while 08:00 and 22:00 on the same day do not.
                DateTime lastShownDay = new DateTime(adLastDayShownValue).withTimeAtStartOfDay();
                DateTime today = (new DateTime(now)).withTimeAtStartOfDay();
                if (!lastShownDay.isEqual(today)) {       // day is different
                    local.edit().putLong(adLastDayShown, now).apply();
                    prefs.setTodayCount(0);
                }

                // This is read only after the day check, so any reset for a new day is already
                // done before the increment.
                int todayCount = local.getInt(getAdPlacementId(10) + "_TodayCount", 0);
                ++todayCount;
                prefs.setTodayCount(todayCount);

                // The lifetime show count for the placement, which is never reset here.
                int count = local.getInt(getAdPlacementId(10) + "_count", 0);
                ++count;
                local.edit().putInt(getAdPlacementId(10) + "_count", count).apply();

                // The callback is set before show so that dismissal and show failure reach the
                // listener. show takes the activity itself, not the application context.
                ad.setFullScreenContentCallback(new InterstitialShowCallback(connectionListener));
                ad.show(activity);


                return true;
            } else {
                AnalyticsHelper.getInstance().logAdPassed(getAdPlacementId(10));
                return false;
            }
        }
    }

    /**
     * Loads the interstitial. It first drops any pending ready callback, then returns if a load is
     * already running, reuses a cached ad under 3 hours old, or else requests a new ad whose
     * result arrives later in InterstitialLoadCallback.
     */
    @Override
    public void initializeSdk(Context context) {
        pendingCallbacks.remove(10);
        if (loadingIds.contains(10)) {
            return;
        }

        InterstitialAd existingAd = (InterstitialAd) loadedAds.get(10);
        Long time = (Long) loadedAt.get(10);
        if (existingAd != null) {
            // A cached ad with no stored time, or one 10800000 ms old or more, is dropped and
            // loaded again. For example, an ad loaded 2 h 59 min ago is kept, while one loaded 3 h
            // ago is replaced. Its content callback is cleared first so the dropped ad no longer
            // refers to a listener.
            if (time == null || (System.currentTimeMillis() - time) >= 10800000L) {
                existingAd.setFullScreenContentCallback(null);
                loadedAds.remove(10);
                loadedAt.remove(10);
            } else {
                // A fresh cached ad counts as loaded. onLoaded restamps loadedAt with the current
                // time, so the original load time is put back to keep the 3-hour age.
                onLoaded();
                loadedAt.put(10, time);
                return;
            }
        }
        if (!initialized.get()) {
            // No request is made while the SDK is not ready, but the failure path still runs so
            // the missed load is logged.
            onLoadFailed(null);
        } else {
            // The type is marked as loading before the request, so a second call during the load
            // returns early. The old time is cleared because no ad is cached at this point.
            loadingIds.add(10);
            loadedAt.remove(10);

            String adUnitId = getAdUnitId(10);
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, adUnitId, adRequest, new InterstitialLoadCallback(this));
        }
    }

    /**
     * Runs once an interstitial sits in loadedAds. It ends the loading state, stamps the load time
     * used for expiry, then fires any pending ready callback and clears it.
     */
    public void onLoaded() {
        loadingIds.remove(10);
        loadedAt.put(10, System.currentTimeMillis());
        AdReadyCallback callback = (AdReadyCallback)pendingCallbacks.get(10);
        if (callback != null) {
            callback.onReady();
            pendingCallbacks.remove(10);
        }
    }

    /**
     * Ends the loading state and logs the error. A null error means no request was made and logs
     * code -1 with the text "not initialized". A pending ready callback is removed without being
     * called.
     */
    public void onLoadFailed(LoadAdError error) {
        loadingIds.remove(10);
        int code = (error != null) ? error.getCode() : -1;
        String text = (error != null) ?  error.toString() : "not initialized";
        AnalyticsHelper.getInstance().logAdLoadError(code,
                getAdPlacementId(10),
                text);
        AdReadyCallback callback = (AdReadyCallback)pendingCallbacks.get(10);
        if (callback != null) {
            pendingCallbacks.remove(10);
        }
    }

    /**
     * True whenever an interstitial is cached, whatever its age, because the 3-hour expiry is only
     * checked in initializeSdk.
     */
    @Override
    public boolean isReady() {
        return loadedAds.get(10) != null;
    }

    /**
     * Adds a banner AdView for adType at index in adContainer and starts its load, and
     * BannerAdListener runs callback when the banner loads. Does nothing if activity or
     * adContainer is null. An unlisted adType throws in getAdUnitId before the view is added.
     */
    @Override
    public void layoutChild(FragmentActivity activity, boolean landscape, int adType,
                            ViewGroup adContainer, int index,
                            ViewGroup.MarginLayoutParams adLayoutParams, AdReadyCallback callback) {
        if (activity == null || adContainer == null) {
            return;
        }

        final AdView adView = new AdView(activity.getApplicationContext());
        adView.setTag("banner-ad");
        adView.setLayoutParams(adLayoutParams);
        adView.setAdUnitId(getAdUnitId(adType));
        adView.setAdListener(new BannerAdListener(this, adType, callback));

        adContainer.addView(adView, index);

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final float density = metrics.density;
        // Pixels divided by density give dp, truncated to int. For example, 1080 by 2340 px at
        // density 2.75 gives 392 by 850 dp, rounded down from 392.7 and 850.9.
        final int adDisplayWidth = (int)((float)metrics.widthPixels / density);
        final int adDisplayHeight = (int)((float)metrics.heightPixels / density);

        // Landscape uses the longer side and portrait the shorter, whichever way the display
        // reports its size. The example above gives 850 dp in landscape and 392 dp in portrait.
        final int adWidth = landscape ? Math.max(adDisplayWidth, adDisplayHeight) : Math.min(adDisplayWidth, adDisplayHeight);
        int orientation = landscape ? 2 : 1;
        // The anchored adaptive size for this width and orientation decides the banner height, and
        // it has to be set before loadAd.
        AdSize adSize = orientation == 2 ? AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(activity, adWidth)
                : AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
        adView.setAdSize(adSize);

        final AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }
}
