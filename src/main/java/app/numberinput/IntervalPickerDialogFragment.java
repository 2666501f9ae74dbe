/*
 * Lets the user pick a date interval, either from preset ranges in a spinner or, at position 0,
 * from custom start and end dates, and keeps the last valid pair in startTime and endTime.
 * onCreateDialog seeds the pair from the arguments or from the last 30 days and wires the labels
 * to date pickers. applyRange recomputes the pair from the spinner and pickers, rejects a start
 * after the end, and toggles the message, range and progress views. onStart swaps the positive
 * button's listener so that a rejected range leaves the dialog open.
 */
package app.numberinput;

import app.dialogs.ActionClickListener;
import app.dialogs.SimpleClickListener;
import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.format.DayLabelFormatter;
import app.listeners.CupSpinnerListener;
import util.ValueUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class IntervalPickerDialogFragment extends DialogFragment {
    public static final int DEFAULT_FLAG = 0;

    static {
        ValueUtils.makeLogTag(IntervalPickerDialogFragment.class.getSimpleName());
    }

    /**
     * Counter behind the progress bar; incrementProgress pre-increments it, so the first call
     * shows 1.
     */
    public int progress = 0;
    /**
     * While true, the positive button ignores clicks; onStop clears it.
     */
    public boolean busy = false;
    public View customRangeHint;
    public View startPickerRow;
    public TextView endDateView;
    public TextView rangeLabel;
    public DateTime startTime;
    public DateTime endTime;
    public Spinner rangeSpinner;
    public TextView loadingMessageView;
    public TextView messageView;
    public DatePicker startPicker;
    public DatePicker endPicker;
    public TextView startDateView;
    public ProgressBar progressBar;
    /**
     * True only when both interval arguments were supplied; it also selects spinner position 0
     * instead of 2.
     */
    public boolean customRange;

    public String getTitleText() {
        return getString(R.string.title_time_interval);
    }

    /**
     * Return a proper negative button text
     *
     * @return User-showed string of negative button action
     */
    public String getNegativeButtonText() {
        return getString(R.string.dialog_cancel);
    }

    public void incrementProgress() {
        // Don't change the progress when the fragment is not attached
        if (!isAdded()) return;

        //noinspection ConstantConditions
        progressBar.setProgress(++progress);
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Show an error message
     *
     * @param error The error to show
     */
    public void showMessage(String error) {
        messageView.setText(error);

        rangeLabel.setVisibility(View.VISIBLE);
        rangeSpinner.setVisibility(View.VISIBLE);
        // The start and end date rows and the custom hint appear only at spinner position 0, the
        // custom range.
        startPickerRow.setVisibility((rangeSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE));
        startDateView.setVisibility((rangeSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE));
        customRangeHint.setVisibility((rangeSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE));
        endDateView.setVisibility((rangeSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE));
        progressBar.setVisibility(View.GONE);
        loadingMessageView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the interval as selected by the user
     */
    public boolean applyRange() {
        // Both ends start from the current instant, so preset ranges end now and keep the current
        // time of day; a position outside 0 to 5 leaves both ends at now.
        DateTime startTime = new DateTime();

        DateTime endTime = new DateTime(startTime);
        switch (rangeSpinner.getSelectedItemPosition()) {
            case 5: {
                // Start of the current year, e.g. 1 January at the current time of day.
                startTime = startTime.withDayOfYear(startTime.dayOfYear().getMinimumValue());
                break;
            }

            case 4: {
                // Previous calendar month: at 15 March 10:00 the start becomes 1 February 10:00
                // and the end 28 February 10:00 in a non-leap year, the end day taken from
                // February's length through the already moved start.
                startTime = startTime.minusMonths(1);
                startTime = startTime.withDayOfMonth(startTime.dayOfMonth().getMinimumValue());
                endTime = endTime.minusMonths(1);
                endTime = endTime.withDayOfMonth(startTime.dayOfMonth().getMaximumValue());
                break;
            }

            case 3: {
                startTime = startTime.withDayOfMonth(startTime.dayOfMonth().getMinimumValue());
                break;
            }

            case 2: {
                // 29 days back plus today gives a 30-day window; case 1 likewise yields seven
                // days.
                startTime = startTime.minusDays(29);
                break;
            }

            case 1: {
                startTime = startTime.minusDays(6);
                break;
            }

            case 0: {
                if ((null != startPicker)) {
                    // DatePicker months count from 0 and Joda months from 1, hence the +1; the
                    // time of day stays that of now.
                    startTime = startTime.withYear(startPicker.getYear()).withMonthOfYear(startPicker.getMonth() + 1).withDayOfMonth(startPicker.getDayOfMonth());
                } else {
                    // Before any picker has been used, the kept value is reused, which in a fresh
                    // dialog is the one set in onCreateDialog.
                    startTime = this.startTime;
                }

                if ((null != endPicker)) {
                    endTime = endTime.withYear(endPicker.getYear()).withMonthOfYear(endPicker.getMonth() + 1).withDayOfMonth(endPicker.getDayOfMonth());
                } else {
                    endTime = this.endTime;
                }

                break;
            }
        }

        String timeIntervalErrorMessage = null;
        // Equal ends pass; only a start strictly after the end is rejected, and then the kept
        // fields stay as they were.
        if ((startTime.isAfter(endTime))) {
            timeIntervalErrorMessage = getString(R.string.error_end_before_start);
        } else {
            this.startTime = startTime;
            this.endTime = endTime;
            // Both labels show the kept range, also a date picked earlier that only now makes a
            // valid pair.
            startDateView.setText(DayLabelFormatter.formatDate(getActivity(), startTime.getMillis(), false));
            endDateView.setText(DayLabelFormatter.formatDate(getActivity(), endTime.getMillis(), false));
        }

        // A null message means the range was accepted.
        if (TextUtils.isEmpty(timeIntervalErrorMessage)) {
            messageView.setText(null);

            rangeLabel.setVisibility(View.VISIBLE);
            rangeSpinner.setVisibility(View.VISIBLE);
            startPickerRow.setVisibility((rangeSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE));
            startDateView.setVisibility((rangeSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE));
            customRangeHint.setVisibility((rangeSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE));
            endDateView.setVisibility((rangeSpinner.getSelectedItemPosition() == 0 ? View.VISIBLE : View.GONE));
            progressBar.setVisibility(View.GONE);
            loadingMessageView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            return true;
        } else {
            showMessage(timeIntervalErrorMessage);
            return false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View layout = getActivity().getLayoutInflater().inflate(R.layout.backup_pickinterval, null);
        rangeLabel = (TextView) layout.findViewById(R.id.timerange_label);
        rangeSpinner = (Spinner) layout.findViewById(R.id.timerange_spinner);
        startPickerRow = layout.findViewById(R.id.startPicker);
        startDateView = (TextView) layout.findViewById(R.id.startPickerLabel);
        customRangeHint = layout.findViewById(R.id.timerange_picker_caption);
        endDateView = (TextView) layout.findViewById(R.id.endPickerLabel);
        messageView = (TextView) layout.findViewById(R.id.message);
        loadingMessageView = (TextView) layout.findViewById(R.id.loadingMessage);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);
        // Create a default interval and try to load previous settings
        Interval interval;
        DateTime currentTime = new DateTime();
        interval = new Interval(new DateTime(currentTime).minusDays(29), currentTime);

        // Both keys are required; with only one, the default 30-day window is used.
        customRange = (getArguments() != null && getArguments().containsKey("interval.from") && getArguments().containsKey("interval.top"));

        this.startTime = customRange ? new DateTime(getArguments().getLong("interval.from")) : new DateTime(interval.getStartMillis(), interval.getChronology());
        endTime = customRange ? new DateTime(getArguments().getLong("interval.top")) : new DateTime(interval.getEndMillis(), interval.getChronology());
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.backup_ranges, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rangeSpinner.setAdapter(arrayAdapter);
        // Position 2 is the preset that applyRange turns into the same 29-days-back window as the
        // default interval.
        rangeSpinner.setSelection(customRange ? 0 : 2);
        rangeSpinner.setOnItemSelectedListener(new CupSpinnerListener(this, 2));
        startDateView.setText(DayLabelFormatter.formatDate(getActivity(), startTime.getMillis(), false));
        // Modes 0 and 1 make the labels open the start and end date pickers.
        startDateView.setOnClickListener(new PickerClickListener(this, 0));

        endDateView.setText(DayLabelFormatter.formatDate(getActivity(), endTime.getMillis(), false));
        endDateView.setOnClickListener(new PickerClickListener(this, 1));

        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        String title = getTitleText();
        ((AlertParams) builder.params).title = title;
        builder.setView(layout);
        builder.setNegativeButton(getNegativeButtonText(), new SimpleClickListener(4));
        // This listener is replaced in onStart, once the dialog's buttons exist.
        builder.setPositiveButton(getString(R.string.dialog_ok), new ActionClickListener(this, 5));
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replace the positive button's listener so the dialog stays open
        // while the selected range is invalid
        AlertDialog alertDialog = (AlertDialog) getDialog();

        // getDialog returns null when the fragment is not shown as a dialog.
        if (alertDialog != null) {
            Button positveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            // Mode 2 applies the range and dismisses only on success; a listener set directly on
            // the button also keeps the dialog from closing by itself.
            positveButton.setOnClickListener(new PickerClickListener(this, 2));
        }
    }

    @Override
    public void onStop() {
        // Cleared so that the positive button responds again when the dialog comes back.
        busy = false;
        super.onStop();
    }
}
