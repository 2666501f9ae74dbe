/*
 * Handles the rating dialog's buttons by kind. Kind 0 logs a cancel event and dismisses. Any other
 * kind saves the store press in preferences, logs it, opens the app's store listing and dismisses.
 * To open the listing it first tries a market: link and, if that call throws, opens an https store
 * page for the same package id.
 */
package app.gartatra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.prefs2.AppPreferences;

import com.google.common.util.concurrent.IntentAndWeightHelpers;

public final class RatingDialogClickListener implements DialogInterface.OnClickListener {
    public final RatingDialogFragment dialog;
    /**
     * 0 for Cancel; RatingDialogFragment passes 1 for Store, but any non-zero value takes the
     * store branch.
     */
    public final int kind;

    public RatingDialogClickListener(RatingDialogFragment dialogFragment, int i) {
        kind = i;
        dialog = dialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context;
        switch(kind) {
            case 0: {
                DialogFragment fragment = (DialogFragment) dialog;
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(fragment.getContext());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(fragment.requireContext()).getLaunchStatistics();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
                analytics.logEvent(bundle, "rating_dialog_canceled");
                dialogInterface.dismiss();
                return;
            }
            default: {
                DialogFragment fragment = (DialogFragment) dialog;
                AppPreferences preferences = AppPreferences.getInstance(fragment.requireContext());
                // The in-memory flag and the stored preference are both set to true under the same
                // key; apply() saves asynchronously.
                preferences.ratingDialogRatePressed = Boolean.TRUE;
                preferences.prefs.edit().putBoolean("ratingDialogRatePressed", true).apply();
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(fragment.getContext());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(fragment.requireContext()).getLaunchStatistics();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
                analytics.logEvent(bundle, "rating_dialog_store_pressed");
                // If the fragment has no context the store is not opened, but the flag and event
                // are still recorded and the dialog is still dismissed.
                if((context = fragment.getContext()) != null) {
                    try {
                        IntentAndWeightHelpers.openUrl(context, "market://details?id=" + "com.example.drinkreminder");
                    }
                    catch(Exception ignored) {
                        // Reached only when the market: attempt throws; the package id is the
                        // same, so this opens the same listing through the web.
                        IntentAndWeightHelpers.openUrl(context, "https://play.google.com/store/apps/details?id=" + "com.example.drinkreminder");
                    }
                }

                dialogInterface.dismiss();
            }
        }
    }
}
