/*
 * Sends a spinner's selection to the screen given as target, choosing the screen by kind and
 * casting target on every call.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.numberinput.IntervalPickerDialogFragment;
import com.zalrano.hydrocoach.ui.intake.CupActivity;

/**
 * Item-selected listener of the app's spinners, by kind. Kind 2: the range spinner of the interval
 * picker; a new choice applies the range at once (presets are computed from now, position 0 takes
 * the custom dates), which also shows or hides the custom date rows. Kind 1: the hydration-percent
 * spinner of the drink editor; a cup type row sets its percent (the last row, custom, leaves it).
 */
public final class CupSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Object target;
    public final int kind;

    public CupSpinnerListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any kind other than 1 or 2 ignores selections.
        switch (kind) {
            case 1: {
                CupActivity activity = (CupActivity) target;
                // With five percents, positions 0 to 3 store the position and set that row's
                // percent, while position 4, the last, leaves both unchanged.
                if (position < activity.cupPercents.length - 1) {
                    activity.spinnerPosition = position;
                    activity.setHydrationFactor(activity.cupPercents[position]);
                }
                break;
            }
            case 2:
                ((IntervalPickerDialogFragment) target).applyRange();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
