package com.zalrano.hydrocoach.ui.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * A dialog that picks a range of days: a description of the range above two date pickers (first
 * and last day) and the subclass's action button, which runs onConfirm. The range starts as given
 * (setRange), else as today; picker type 0 picks past days only (nothing after today).
 */
public abstract class IntervalPicker extends DialogFragment {
    private DateTime start;
    private DateTime end;
    private TextView descriptionView;

    /** Returns this picker. */
    public IntervalPicker setRange(@Nullable DateTime start, @Nullable DateTime end) {
        this.start = start == null ? null : start.withTimeAtStartOfDay();
        this.end = end == null ? null : end.withTimeAtStartOfDay();
        return this;
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        if (start == null) {
            start = today;
        }
        if (end == null) {
            end = today;
        }

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        descriptionView = new TextView(getActivity());
        layout.addView(descriptionView);
        final DatePicker startPicker = new DatePicker(getActivity());
        final DatePicker endPicker = new DatePicker(getActivity());
        if (getPickerType() == 0) {
            startPicker.setMaxDate(today.getMillis());
            endPicker.setMaxDate(today.getMillis());
        }
        startPicker.init(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth(),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        start = new LocalDate(year, month + 1, day).toDateTimeAtStartOfDay();
                        updateDescription();
                    }
                });
        endPicker.init(end.getYear(), end.getMonthOfYear() - 1, end.getDayOfMonth(),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        end = new LocalDate(year, month + 1, day).toDateTimeAtStartOfDay();
                        updateDescription();
                    }
                });
        layout.addView(startPicker);
        layout.addView(endPicker);
        updateDescription();

        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setView(layout)
                .setPositiveButton(getActionText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void updateDescription() {
        if (descriptionView != null) {
            descriptionView.setText(getDescription());
        }
    }

    protected abstract String getTitle();

    protected abstract String getActionText();

    protected abstract String getDescription();

    /** The kind of range picked; 0 is a range of past days. */
    protected abstract int getPickerType();

    protected abstract void onConfirm();
}
