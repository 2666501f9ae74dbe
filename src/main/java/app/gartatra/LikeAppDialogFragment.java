/*
 * Builds a dialog that logs a shown event and shows a message with the app name filled in. Its
 * custom layout holds yes and no buttons bound to LikeAppClickListener kinds 0 and 1, which lead
 * on to the rating or feedback dialog. A separate Cancel button and a cancel listener handle
 * leaving without answering.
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
import app.dialogs.ClickActionListener;

import com.zalrano.hydrocoach.R;

public class LikeAppDialogFragment extends BaseDialogFragment {
    @SuppressLint("InflateParams")
    @Override
    public final Dialog H0() {
        AnalyticsHelper analytics = AnalyticsHelper.initInstance(getContext());
        AnalyticsUser launchStatistics = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
        Bundle bundle = new Bundle();
        AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
        analytics.logEvent(bundle, "like_app_dialog_shown");

        View dialogLayout = requireActivity().getLayoutInflater().inflate(R.layout.dialog_like_app, null);

        // Clicks on these buttons do not close the dialog by themselves; each LikeAppClickListener
        // branch dismisses it.
        dialogLayout.findViewById(R.id.button_yes).setOnClickListener(new LikeAppClickListener(this, 0));
        dialogLayout.findViewById(R.id.button_no).setOnClickListener(new LikeAppClickListener(this, 1));

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireContext());
        // The message resource is formatted with the app name string as its argument.
        String message = getString(R.string.the_like_app_dialog_message1, getString(R.string.app_name));
        AlertParams params = (AlertParams) dialogBuilder.params;
        params.message = message;
        dialogBuilder.setView(dialogLayout);
        params.cancelable = true;
        params.onCancelListener = new PrefCancelListener(this, 4);
        // Cancel uses ClickActionListener kind 8 instead of LikeAppClickListener, so it does not
        // set either answer flag.
        dialogBuilder.setNegativeButton(R.string.cancel, new ClickActionListener(this, 8));
        return dialogBuilder.create();
    }
}
