/*
 * Handles the yes and no buttons inside the like-app dialog's layout. Kind 0 handles yes, and any
 * other kind handles no. Each branch sets and saves its own preference flag, logs an event, opens
 * the next dialog and dismisses this one. Yes leads to RatingDialogFragment and no leads to
 * FeedbackDialogFragment, so the answer decides whether the user is asked to rate or to give
 * feedback.
 */
package app.gartatra;

import android.os.Bundle;
import android.view.View;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.prefs2.AppPreferences;

public final class LikeAppClickListener implements View.OnClickListener {
    public final LikeAppDialogFragment dialog;
    /**
     * 0 for yes; LikeAppDialogFragment passes 1 for no, but any non-zero value takes the no
     * branch.
     */
    public final int kind;

    public LikeAppClickListener(LikeAppDialogFragment dialogFragment, int i) {
        kind = i;
        dialog = dialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch(kind) {
            case 0: {
                LikeAppDialogFragment likeAppDialogFragment = dialog;
                AppPreferences preferences = AppPreferences.getInstance(likeAppDialogFragment.requireContext());
                // The flag is set in memory and also saved with apply() under the same key, so
                // later checks of either value see the press.
                preferences.likeAppDialogYesPressed = Boolean.TRUE;
                preferences.prefs.edit().putBoolean("likeAppDialogYesPressed", true).apply();
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(likeAppDialogFragment.getContext());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(likeAppDialogFragment.requireContext()).getLaunchStatistics();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
                analytics.logEvent(bundle, "like_app_dialog_option_yes");
                // The next dialog is shown through the activity's fragment manager, so it does not
                // depend on this dialog, which is dismissed right after.
                new RatingDialogFragment().show(likeAppDialogFragment.requireActivity().getSupportFragmentManager(), "rating_dialog");
                // These buttons sit in a custom view rather than among the dialog's own buttons,
                // so the dialog has to be dismissed explicitly.
                likeAppDialogFragment.dismiss();
                return;
            }
            default: {
                LikeAppDialogFragment likeAppDialogFragment = dialog;
                AppPreferences preferences = AppPreferences.getInstance(likeAppDialogFragment.requireContext());
                preferences.likeAppDialogNoPressed = Boolean.TRUE;
                preferences.prefs.edit().putBoolean("likeAppDialogNoPressed", true).apply();
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(likeAppDialogFragment.getContext());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(likeAppDialogFragment.requireContext()).getLaunchStatistics();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
                analytics.logEvent(bundle, "like_app_dialog_option_no");
                new FeedbackDialogFragment().show(likeAppDialogFragment.requireActivity().getSupportFragmentManager(), "feedback_dialog");
                likeAppDialogFragment.dismiss();
            }
        }
    }
}
