/*
 * Handles the events of a shown interstitial for the diary fragment wrapped in the
 * ComponentAdapter. After dismissal it may open a "why ads" info dialog, counting its launches per
 * day and in total in preferences and logging an analytics event. After a failed show it logs the
 * error and has the fragment show a sale promotion. The impression and shown events do nothing
 * with the listener.
 */
package app.ads2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.diary.DiaryDayPieFragment;
import app.dialogs.ClickActionListener;
import app.multiplex.ComponentAdapter;
import app.paywall.MainHost;
import app.prefs2.AppPreferences;
import app.util3.AppHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.zalrano.hydrocoach.ui.MainActivity;

public final class InterstitialShowCallback extends FullScreenContentCallback {
    public final ComponentAdapter listener;

    public InterstitialShowCallback(ComponentAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        ComponentAdapter componentAdapter = listener;
        if (componentAdapter != null) {
            // The adapter's target must be a DiaryDayPieFragment, or this cast throws.
            DiaryDayPieFragment fragment = (DiaryDayPieFragment) componentAdapter.target;
            // Returns early when the fragment is detached or its activity is missing or finishing,
            // so no dialog is built and no counter changes.
            if (!fragment.isAdded() || fragment.getContext() == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            int whyAdsTodayLaunchCount = AppPreferences.getInstance(fragment.getContext()).getWhyAdsTodayLaunchCount();
            int whyAdsLaunchCount = AppPreferences.getInstance(fragment.getContext()).getWhyAdsLaunchCount();
            int daysInUse = AppPreferences.getInstance(fragment.getContext()).getDaysInUse();

            // Shown on the very first launch, or on the first launch of a day when daysInUse is 2 or a multiple of 5
            boolean bNeedShow = whyAdsLaunchCount == 0
                    || (whyAdsTodayLaunchCount == 0 && (daysInUse == 2 || daysInUse % 5 == 0));
            // For example, daysInUse 10 with no launch yet today shows the dialog, while daysInUse
            // 7 shows it only if it was never launched before. A second dismissal on day 10 then
            // sees a today count of 1 and skips it.
            MainHost callback = fragment.activityCallback;
            if (callback != null && bNeedShow) {
                // activityCallback must be a MainActivity, because it is cast here.
                MainActivity activity = (MainActivity) callback;
                AppPreferences prefs = AppPreferences.getInstance(activity);
                // Each counter is raised by one in the in-memory field and also written to shared
                // preferences.
                int todayLaunchCount = prefs.getWhyAdsTodayLaunchCount() + 1;
                prefs.whyAdsTodayLaunchCount = todayLaunchCount;
                SharedPreferences sharedPreferences = prefs.prefs;
                sharedPreferences.edit().putInt("whyAdsTodayLaunchCount", todayLaunchCount).apply();
                int launchCount = prefs.getWhyAdsLaunchCount() + 1;
                prefs.whyAdsLaunchCount = launchCount;
                sharedPreferences.edit().putInt("whyAdsLaunchCount", launchCount).apply();
                // The launch event carries the user's launch statistics as its parameters.
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(activity);
                AnalyticsUser user = AppPreferences.getInstance(activity).getLaunchStatistics();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putUserParams(user, bundle);
                analytics.logEvent(bundle, "launch_why_ads");
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                dialogBuilder.setTitle(2131952020);
                dialogBuilder.setMessage(2131952019);
                dialogBuilder.setCancelable(true);
                // The positive button gets a ClickActionListener, and the built dialog is kept in
                // activity.infoDialog before it is shown.
                dialogBuilder.setPositiveButton(2131951973, new ClickActionListener(activity, 12));
                (activity.infoDialog = dialogBuilder.create()).show();
            }
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AnalyticsHelper analytics = AnalyticsHelper.getInstance();
        String placementId = AppHelper.getAdPlacementId(10);
        // The event name is ad_show_err_ followed by the placement id, so nothing is logged when
        // that id is empty. The bundle carries the id, the error code and the message.
        if (!TextUtils.isEmpty(placementId)) {
            Bundle bundle = new Bundle();
            bundle.putString("id", placementId);
            bundle.putInt("error_code", adError.getCode());
            bundle.putString("error_text", adError.getMessage());
            analytics.logEvent(bundle, "ad_show_err_".concat(placementId));
        }
        ComponentAdapter componentAdapter = listener;
        if (componentAdapter != null) {
            // The sale promotion runs even when no error event was logged, and the target must
            // again be a DiaryDayPieFragment.
            DiaryDayPieFragment fragment = (DiaryDayPieFragment) componentAdapter.target;
            fragment.showSalePromotion();
        }
    }

    @Override
    public void onAdImpression() {
        ComponentAdapter componentAdapter = listener;
        if (componentAdapter != null) {
            componentAdapter.getClass();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        ComponentAdapter componentAdapter = listener;
        if (componentAdapter != null) {
            componentAdapter.getClass();
        }
    }
}
