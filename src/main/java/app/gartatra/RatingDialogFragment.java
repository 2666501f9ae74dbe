/*
 * Builds the rating dialog. It logs a shown event, sets a custom layout with no message, and binds
 * Cancel and Store to RatingDialogClickListener kinds 0 and 1. Cancelling is handled by a
 * PrefCancelListener.
 */
package app.gartatra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.prefs2.AppPreferences;

import app.dialog.AlertDialogBuilder;
import app.alert.AlertParams;
import base.BaseDialogFragment;
import app.prefs.PrefCancelListener;

import com.zalrano.hydrocoach.R;

public class RatingDialogFragment extends BaseDialogFragment {
    @SuppressLint("InflateParams")
    @Override
    public final Dialog H0() {
        AnalyticsHelper analytics = AnalyticsHelper.initInstance(getContext());
        AnalyticsUser launchStatistics = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
        Bundle bundle = new Bundle();
        AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
        analytics.logEvent(bundle, "rating_dialog_shown");

        // The layout is inflated with a null parent and attached by setView below, which is why
        // the lint warning is suppressed.
        View dialogLayout = requireActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null);

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireContext());
        AlertParams params = (AlertParams) dialogBuilder.params;
        params.message = null;
        dialogBuilder.setView(dialogLayout);
        params.cancelable = true;
        params.onCancelListener = new PrefCancelListener(this, 5);
        // Kind 0 only logs and dismisses; kind 1 also saves the press and opens the store listing.
        dialogBuilder.setNegativeButton(R.string.cancel, new RatingDialogClickListener(this, 0));
        dialogBuilder.setPositiveButton(R.string.store, new RatingDialogClickListener(this, 1));
        return dialogBuilder.create();
    }
}
