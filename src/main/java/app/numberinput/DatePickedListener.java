/*
 * Receives the date chosen in the start picker (mode 0) or the end picker (any other mode). It
 * hands the picker itself to the interval fragment, lets applyRange read the year, month and day
 * from it, then rewrites that side's label from the fragment's kept time.
 */
package app.numberinput;

import app.format.DayLabelFormatter;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

/**
 * Stores the picked start or end date in the interval dialog, applies the range and updates the date label.
 */
public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final View.OnClickListener owner;

    public final int mode;

    public DatePickedListener(View.OnClickListener owner, int picker) {
        this.mode = picker;
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        switch (mode) {
            case 0: {
                PickerClickListener that = (PickerClickListener) owner;
                that.fragment.startPicker = view;
                // If applyRange rejects the range, the kept start is unchanged, so the label below
                // shows the last valid date again.
                that.fragment.applyRange();

                that.fragment.startDateView.setText(DayLabelFormatter.formatDate(that.fragment.getActivity(), that.fragment.startTime.getMillis(), false));
                break;
            }

            default: {
                PickerClickListener that = (PickerClickListener) owner;
                that.fragment.endPicker = view;
                that.fragment.applyRange();

                that.fragment.endDateView.setText(DayLabelFormatter.formatDate(that.fragment.getActivity(), that.fragment.endTime.getMillis(), false));
                break;
            }
        }
    }
}
