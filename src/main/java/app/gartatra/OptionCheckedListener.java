/*
 * Handles checked-state changes, choosing the action by the kind given at construction. Kinds 0 to
 * 6 cast the owner to FeedbackDialogFragment and store the new state in one option flag. Any other
 * kind treats the owner as a WeatherChooserFragment: it stores the auto mode, refreshes the views
 * and, when pro features are absent, rewires the dialog's negative button. The owner's real type
 * must match the kind, or the cast throws a ClassCastException.
 */
package app.gartatra;

import app.dialogs.WeatherSetupClickListener;
import app.dialogs.WeatherChooserFragment;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;

public final class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Typed as the shared DialogFragment supertype because the listener serves two different
     * fragment classes.
     */
    public final DialogFragment owner;
    public final int kind;

    public OptionCheckedListener(DialogFragment owner, int i) {
        kind = i;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // kinds 0-6 store a feedback option, any other kind toggles the weather chooser's auto mode
        switch(kind) {
            case 0:
                ((FeedbackDialogFragment) owner).optionDesign = z;
                return;
            case 1:
                ((FeedbackDialogFragment) owner).optionFunctions = z;
                return;
            case 2:
                ((FeedbackDialogFragment) owner).optionComplicated = z;
                return;
            case 3:
                ((FeedbackDialogFragment) owner).optionTranslation = z;
                return;
            case 4:
                ((FeedbackDialogFragment) owner).optionAds = z;
                return;
            case 5:
                ((FeedbackDialogFragment) owner).optionReminder = z;
                return;
            case 6:
                ((FeedbackDialogFragment) owner).optionOther = z;
                return;
            default:
                final WeatherChooserFragment f = (WeatherChooserFragment) owner;
                f.isAuto = z;
                // The views are refreshed from the isAuto value just stored, before the button is
                // changed.
                f.updateViews();

                // Turning auto on without pro features makes the negative button an upgrade button
                // using WeatherSetupClickListener kind 0; turning it off restores the cancel text
                // with kind 1. With pro features the button is left as it is.
                if(f.isAuto) {
                    if(!f.hasProFeatures) {
                        // getDialog must already return the shown AlertDialog here, because the
                        // button is read from it directly.
                        Button button = ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
                        button.setText(f.getString(R.string.upgrade));
                        button.setOnClickListener(new WeatherSetupClickListener(f, 0));
                    }
                } else {
                    if(!f.hasProFeatures) {
                        Button button = ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
                        button.setText(f.getString(R.string.cancel));
                        button.setOnClickListener(new WeatherSetupClickListener(f, 1));
                    }
                }
        }
    }
}
