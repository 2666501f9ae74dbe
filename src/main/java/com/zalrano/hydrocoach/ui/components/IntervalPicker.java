/*
 * Builds the range dialog in code. onCreateDialog fills in missing bounds, wires both DatePickers
 * to write start and end and refresh the description, and wires the positive button to onConfirm.
 * For pickers whose getProgressMax is above 0, onStart adds a progress bar and takes over the
 * button. resetProgress, incrementProgress and showError then drive the shared progress counter.
 */
package com.zalrano.hydrocoach.ui.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
    /**
     * Always midnight of a day. A null bound stays null until onCreateDialog fills it in with
     * today, and the picker listeners overwrite it, so getStart and getEnd return the live choice.
     */
    private DateTime start;
    private DateTime end;
    /**
     * Exists only from onCreateDialog onwards, which is why every use of it checks for null.
     */
    private TextView descriptionView;

    /** Returns this picker. */
    public IntervalPicker setRange(@Nullable DateTime start, @Nullable DateTime end) {
        // Cuts the time of day, so 14:30 on a date becomes 00:00 of that date, and the pickers and
        // the "today" limit then compare whole days.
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
        // Computed once per build and used both as the default for missing bounds and as the upper
        // limit for type 0.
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
            // The limit applies to each picker on its own, so an end date earlier than the start
            // date is not prevented here.
            startPicker.setMaxDate(today.getMillis());
            endPicker.setMaxDate(today.getMillis());
        }
        // Joda months run from 1 to 12 and DatePicker months from 0 to 11, so March (3) is passed
        // as 2. The listeners add the 1 back.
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
        // Sets the first text only after start and end are known to be non-null.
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

    // A picker whose action is a longer work (the statistics export): getProgressMax above 0. Its
    // action button keeps the dialog open and starts onPositiveAction; a bar below the pickers
    // shows the work's steps until it dismisses the dialog or shows an error.
    private ProgressBar progressBar;
    /**
     * -1 means not started. From 0 upwards it counts the finished steps against getProgressMax.
     */
    private int progress = -1;

    /**
     * Same as setRange, including the trimming to the start of the day.
     */
    public IntervalPicker withInterval(@Nullable DateTime start, @Nullable DateTime end) {
        return setRange(start, end);
    }

    public DateTime getStartDate() {
        return getStart();
    }

    public DateTime getEndDate() {
        return getEnd();
    }

    protected String getNotificationTitle() {
        return getTitle();
    }

    protected String getNotificationContent() {
        return getDescription();
    }

    protected String getButtonText() {
        return getActionText();
    }

    /**
     * The default runs onConfirm. A progress picker overrides this to start its work, normally
     * after calling resetProgress.
     */
    protected void onPositiveAction() {
        onConfirm();
    }

    /** The number of steps of the action's work; 0 for an action without progress. */
    protected int getProgressMax() {
        return 0;
    }

    /** The work was started (and not reset since). */
    public boolean isInProgress() {
        return progress >= 0;
    }

    public boolean isFinished() {
        // With a maximum of 5, four steps give false and five give true.
        return progress >= getProgressMax();
    }

    protected void resetProgress() {
        progress = 0;
        if (progressBar != null) {
            progressBar.setMax(getProgressMax());
            progressBar.setProgress(0);
        }
        // Shows the bar whenever the work starts again, including after a showError that hid it.
        setProgressVisible(true);
    }

    protected void incrementProgress() {
        // Steps reported after the fragment has left its activity are dropped, so the counter and
        // the detached bar are not touched.
        if (!isAdded()) {
            return;
        }
        progress++;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    protected void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the error instead of the range's description and ends the work; the action can be tried again. */
    protected void showError(String error) {
        // Resets the counter to -1, so isInProgress turns false and the next tap can start the
        // work over.
        progress = -1;
        setProgressVisible(false);
        if (descriptionView != null) {
            descriptionView.setText(error);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        // Pickers without progress keep the builder's button behaviour. The step also does nothing
        // before the dialog and its views exist.
        if (dialog == null || getProgressMax() <= 0 || descriptionView == null) {
            return;
        }
        // Created only once even though onStart runs again on every return to the screen. Its
        // visibility follows isInProgress, so work that is still running keeps its bar visible.
        if (progressBar == null) {
            progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setVisibility(isInProgress() ? View.VISIBLE : View.GONE);
            ((ViewGroup) descriptionView.getParent()).addView(progressBar);
        }
        // Setting the button's own click listener after the dialog is shown bypasses AlertDialog's
        // automatic dismissal, so the dialog stays open while the work runs.
        Button action = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveAction();
            }
        });
    }
}
