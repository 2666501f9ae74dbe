/*
 * Handles the interval dialog's clicks by mode. Modes 0 and 1 open a date picker preset to the
 * kept start or end date; any other mode applies the range and closes the dialog only if
 * applyRange accepts it.
 */
package app.numberinput;

import android.view.View;

public final class PickerClickListener implements View.OnClickListener {
    public final IntervalPickerDialogFragment fragment;

    public final int mode;

    public PickerClickListener(IntervalPickerDialogFragment intervalPickerDialogFragment, int picker) {
        this.mode = picker;
        this.fragment = intervalPickerDialogFragment;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                IntervalPickerDialogFragment outerFragment = fragment;
                // Joda months start at 1 and the picker's at 0, hence the -1; the chosen date
                // comes back through DatePickedListener.
                com.bumptech.glide.UserAndUiHelpers.createDatePicker(outerFragment.getActivity(), outerFragment.startTime.getYear(), outerFragment.startTime.getMonthOfYear() - 1, outerFragment.startTime.getDayOfMonth(), new DatePickedListener(this, 0)).show();
                break;
            }

            case 1: {
                IntervalPickerDialogFragment outerFragment = fragment;
                com.bumptech.glide.UserAndUiHelpers.createDatePicker(outerFragment.getActivity(), outerFragment.endTime.getYear(), outerFragment.endTime.getMonthOfYear() - 1, outerFragment.endTime.getDayOfMonth(), new DatePickedListener(this, 1)).show();
                break;
            }

            default: {
                // A rejected range already shows its error, so the dialog simply stays open.
                if (!fragment.busy) {
                    if (fragment.applyRange()) {
                        fragment.dismissDialog();
                    }
                }

                break;
            }
        }
    }
}
