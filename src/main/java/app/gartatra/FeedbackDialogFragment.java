/*
 * Builds the feedback dialog. It logs a shown event and inflates a layout with seven option
 * checkboxes. Each box gets an OptionCheckedListener whose index, 0 to 6, picks the option flag on
 * this fragment that it updates. FeedbackDialogClickListener reads those flags when Submit is
 * pressed. The dialog is cancelable, and its Cancel and Submit buttons are bound to click listener
 * kinds 0 and 1.
 */
package app.gartatra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.analytics.AnalyticsHelper;
import app.analytics.AnalyticsUser;
import app.prefs2.AppPreferences;

import app.dialog.AlertDialogBuilder;
import app.alert.AlertParams;
import base.BaseDialogFragment;
import app.prefs.PrefCancelListener;

import com.zalrano.hydrocoach.R;

public class FeedbackDialogFragment extends BaseDialogFragment {
    /**
     * The option flags mirror the checkbox states and start false, so a box the user never touches
     * reports nothing on submit.
     */
    public boolean optionDesign = false;
    public boolean optionFunctions = false;
    public boolean optionComplicated = false;
    public boolean optionTranslation = false;
    public boolean optionAds = false;
    public boolean optionReminder = false;
    public boolean optionOther = false;

    @SuppressLint("InflateParams")
    @Override
    public final Dialog H0() {
        AnalyticsHelper analytics = AnalyticsHelper.initInstance(getContext());
        AnalyticsUser launchStatistics = AppPreferences.getInstance(requireContext()).getLaunchStatistics();
        Bundle bundle = new Bundle();
        AnalyticsHelper.putGoalReachedParams(launchStatistics, bundle);
        analytics.logEvent(bundle, "feedback_dialog_shown");

        // The layout is inflated with a null parent and placed in the dialog by setView, which is
        // why the lint warning is suppressed. The index given to each box's listener must match
        // the flag order in OptionCheckedListener, from design at 0 to other at 6.
        final View dialogLayout = requireActivity().getLayoutInflater().inflate(R.layout.dialog_feedback, null);

        ((CheckBox) dialogLayout.findViewById(R.id.check_box_option_design)).setOnCheckedChangeListener(new OptionCheckedListener(this, 0));
        ((CheckBox) dialogLayout.findViewById(R.id.check_box_option_functions)).setOnCheckedChangeListener(new OptionCheckedListener(this, 1));
        ((CheckBox) dialogLayout.findViewById(R.id.check_box_option_complicated)).setOnCheckedChangeListener(new OptionCheckedListener(this, 2));
        ((CheckBox) dialogLayout.findViewById(R.id.check_box_option_translation)).setOnCheckedChangeListener(new OptionCheckedListener(this, 3));
        ((CheckBox) dialogLayout.findViewById(R.id.check_box_option_ads)).setOnCheckedChangeListener(new OptionCheckedListener(this, 4));
        ((CheckBox) dialogLayout.findViewById(R.id.check_box_option_reminder)).setOnCheckedChangeListener(new OptionCheckedListener(this, 5));
        ((CheckBox) dialogLayout.findViewById(R.id.check_box_option_other)).setOnCheckedChangeListener(new OptionCheckedListener(this, 6));

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(requireActivity());
        // These settings go straight onto the builder's parameter object: with no message the
        // dialog shows only the inflated view, and cancellation is handled by a PrefCancelListener
        // rather than a button listener.
        AlertParams params = (AlertParams) dialogBuilder.params;
        params.message = null;
        dialogBuilder.setView(dialogLayout);
        params.cancelable = true;
        params.onCancelListener = new PrefCancelListener(this, 3);
        // Cancel maps to kind 0 and Submit to kind 1 of FeedbackDialogClickListener.
        dialogBuilder.setNegativeButton(R.string.cancel, new FeedbackDialogClickListener(this, 0));
        dialogBuilder.setPositiveButton(R.string.submit, new FeedbackDialogClickListener(this, 1));
        return dialogBuilder.create();
    }
}
