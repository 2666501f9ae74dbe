/*
 * Runs the feedback dialog's two buttons, choosing the branch by the kind given at construction.
 * Kind 0 logs a cancel event and dismisses. Any other kind records the submit in preferences, logs
 * a submit event, then logs one more event for each option flag that is true before it dismisses.
 * The flags are public booleans on FeedbackDialogFragment that OptionCheckedListener updates as
 * boxes change, so only boxes ticked before the press are reported. Each event carries
 * goal-reached parameters built from the stored launch statistics.
 */
package app.gartatra;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.prefs2.AppPreferences;

import java.util.Locale;

public final class FeedbackDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The fragment whose context and option flags are read on click; it must still be attached,
     * since requireContext throws an IllegalStateException otherwise.
     */
    public final FeedbackDialogFragment dialog;
    /**
     * 0 selects the cancel branch; FeedbackDialogFragment passes 1 for submit, but any non-zero
     * value takes the submit branch.
     */
    public final int kind;

    public FeedbackDialogClickListener(FeedbackDialogFragment dialogFragment, int i) {
        kind = i;
        dialog = dialogFragment;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, int i) {
        switch(kind) {
            case 0: {
                final DialogFragment fragment = (DialogFragment) dialog;
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(fragment.getContext());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(fragment.requireContext()).getLaunchStatistics();
                // Each event gets a fresh Bundle filled with the goal-reached parameters from the
                // launch statistics before it is logged.
                Bundle bundle = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
                analytics.logEvent(bundle, "feedback_dialog_canceled");
                dialogInterface.dismiss();
                return;
            }
            default: {
                final FeedbackDialogFragment f = dialog;
                AppPreferences preferences = AppPreferences.getInstance(f.requireContext());
                // The in-memory flag and the stored preference are both set to true under the same
                // key, so readers of either see the submit; apply() writes to storage
                // asynchronously.
                preferences.dislikeDialogSubmitPressed = Boolean.TRUE;
                preferences.prefs.edit().putBoolean("dislikeDialogSubmitPressed", true).apply();
                AnalyticsHelper analytics = AnalyticsHelper.initInstance(f.getContext());
                AnalyticsUser launchStatistics = AppPreferences.getInstance(f.requireContext()).getLaunchStatistics();
                Bundle bundle = new Bundle();
                AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
                analytics.logEvent(bundle, "feedback_dialog_submit_pressed");
                // Each ticked option logs its own event with its own bundle, after the submit
                // event; for example, with design and ads ticked three events are logged, in the
                // order submit, design, ads, and unticked options log nothing.
                if(f.optionDesign) {
                    AnalyticsHelper optionAnalytics = AnalyticsHelper.initInstance(f.getContext());
                    AnalyticsUser optionStatistics = AppPreferences.getInstance(f.requireContext()).getLaunchStatistics();
                    Bundle optionBundle = new Bundle();
                    AnalyticsHelper.putGoalReachedParams(optionStatistics, optionBundle);
                    optionAnalytics.logEvent(optionBundle, "feedback_dialog_option_design");
                }
                if(f.optionFunctions) {
                    AnalyticsHelper optionAnalytics = AnalyticsHelper.initInstance(f.getContext());
                    AnalyticsUser optionStatistics = AppPreferences.getInstance(f.requireContext()).getLaunchStatistics();
                    Bundle optionBundle = new Bundle();
                    AnalyticsHelper.putGoalReachedParams(optionStatistics, optionBundle);
                    optionAnalytics.logEvent(optionBundle, "feedback_dialog_option_functions");
                }
                if(f.optionComplicated) {
                    AnalyticsHelper optionAnalytics = AnalyticsHelper.initInstance(f.getContext());
                    AnalyticsUser optionStatistics = AppPreferences.getInstance(f.requireContext()).getLaunchStatistics();
                    Bundle optionBundle = new Bundle();
                    AnalyticsHelper.putGoalReachedParams(optionStatistics, optionBundle);
                    optionAnalytics.logEvent(optionBundle, "feedback_dialog_option_complicated");
                }
                if(f.optionTranslation) {
                    AnalyticsHelper optionAnalytics = AnalyticsHelper.initInstance(f.getContext());
                    AnalyticsUser optionStatistics = AppPreferences.getInstance(f.requireContext()).getLaunchStatistics();
                    Bundle optionBundle = new Bundle();
                    AnalyticsHelper.putGoalReachedParams(optionStatistics, optionBundle);
                    try {
                        // Translation feedback also records the default locale's language code,
                        // e.g. "en" for an English locale; if reading it throws, the event is
                        // still logged without that entry.
                        optionBundle.putString("language", Locale.getDefault().getLanguage());
                    }
                    catch(Exception exception) {}
                    optionAnalytics.logEvent(optionBundle, "feedback_dialog_option_translation");
                }
                if(f.optionAds) {
                    AnalyticsHelper optionAnalytics = AnalyticsHelper.initInstance(f.getContext());
                    AnalyticsUser optionStatistics = AppPreferences.getInstance(f.requireContext()).getLaunchStatistics();
                    Bundle optionBundle = new Bundle();
                    AnalyticsHelper.putGoalReachedParams(optionStatistics, optionBundle);
                    optionAnalytics.logEvent(optionBundle, "feedback_dialog_option_ads");
                }
                if(f.optionReminder) {
                    AnalyticsHelper optionAnalytics = AnalyticsHelper.initInstance(f.getContext());
                    AnalyticsUser optionStatistics = AppPreferences.getInstance(f.requireContext()).getLaunchStatistics();
                    Bundle optionBundle = new Bundle();
                    AnalyticsHelper.putGoalReachedParams(optionStatistics, optionBundle);
                    optionAnalytics.logEvent(optionBundle, "feedback_dialog_option_reminder");
                }
                if(f.optionOther) {
                    AnalyticsHelper optionAnalytics = AnalyticsHelper.initInstance(f.getContext());
                    AnalyticsUser optionStatistics = AppPreferences.getInstance(f.requireContext()).getLaunchStatistics();
                    Bundle optionBundle = new Bundle();
                    AnalyticsHelper.putGoalReachedParams(optionStatistics, optionBundle);
                    optionAnalytics.logEvent(optionBundle, "feedback_dialog_option_other");
                }

                // Dismissal comes last, after every read of the fragment's flags and context.
                dialogInterface.dismiss();
            }
        }
    }
}
