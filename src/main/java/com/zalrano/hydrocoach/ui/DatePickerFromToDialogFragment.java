/*
 * Dialog for choosing a date period, either a preset range from a spinner or a custom from/to pair
 * picked through two DatePickerDialogs. newInstance stores the title and mode as arguments,
 * onCreate reads them back, and onCreateDialog builds the views, picks the spinner list and
 * default position from the mode, and fills both date labels and pickers with defaults. The static
 * helpers take the fragment explicitly and work on its package-visible views and fields.
 * validatePeriod turns the current selection into a from and to time, stores them in fromMillis
 * and toMillis, and returns an error message or null.
 */
package com.zalrano.hydrocoach.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFromToDialogFragment extends DialogFragment {

    /**
     * The tag that appear in the logging messages.
     */
    public static final String TAG = LogTags.makeLogTag(DatePickerFromToDialogFragment.class);

    private String title;
    private String message;
    /**
     * Mode 2 or 3 selects the brateVelPeriods list. onCreate defaults the mode to 1 when the
     * argument is missing, and it stays 0 if there are no arguments at all.
     */
    int mode;

    /**
     * Start date in milliseconds of the period.
     */
    long fromMillis = -5364666000000L;

    /**
     * End date in milliseconds of the period.
     */
    long toMillis = -5364666000000L;

    /**
     * The picker dialogs hold the custom-period dates that validatePeriod reads for position 0;
     * the text views only display dates.
     */
    DatePickerDialog fromDatePicker;
    DatePickerDialog toDatePicker;
    TextView fromText;
    TextView toText;
    TextView errorText;
    private View periodLayout;
    View customPeriodLayout;

    private Spinner periodSpinner;

    /**
     * Shows the views of the custom period and fills empty dates with defaults.
     */
    static void showCustomPeriod(DatePickerFromToDialogFragment fragment) {
        // Only empty labels get defaults: 30 days back for from and today for to. Labels already
        // filled by onCreateDialog are left alone, and the picker dialogs are not changed.
        if (TextUtils.isEmpty(fragment.fromText.getText())) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            fragment.fromText.setText(DateFormatter.formatDate(fragment.getActivity(), calendar.getTimeInMillis(),
                    false));
        }
        if (TextUtils.isEmpty(fragment.toText.getText())) {
            fragment.toText.setText(DateFormatter.formatDate(fragment.getActivity(), System.currentTimeMillis(),
                    false));
        }
        fragment.customPeriodLayout.setVisibility(View.VISIBLE);
    }

    static void showFromDate(DatePickerFromToDialogFragment fragment, int year, int month, int day) {
        // The month is zero-based, as Calendar.set in showDate expects.
        fragment.showDate(fragment.fromText, year, month, day);
    }

    static void hideCustomPeriod(DatePickerFromToDialogFragment fragment) {
        // GONE rather than INVISIBLE, so the hidden section takes no space in the dialog.
        fragment.customPeriodLayout.setVisibility(View.GONE);
    }

    static void showToDate(DatePickerFromToDialogFragment fragment, int year, int month, int day) {
        fragment.showDate(fragment.toText, year, month, day);
    }

    /**
     * Validates the period and shows the error message, if there is one.
     */
    static void showValidationError(DatePickerFromToDialogFragment fragment) {
        // validatePeriod also rewrites fromMillis and toMillis, so this call refreshes the stored
        // period as well as the message.
        String errorMessage = fragment.validatePeriod();
        if (!TextUtils.isEmpty(errorMessage)) {
            fragment.errorText.setText(errorMessage);
            fragment.errorText.setVisibility(View.VISIBLE);
        } else {
            // Clearing and hiding the text keeps an old message from showing once the period
            // becomes valid.
            fragment.errorText.setText(null);
            fragment.errorText.setVisibility(View.GONE);
        }
    }

    public static DatePickerFromToDialogFragment newInstance(final String title,
                                                             final int mode) {
        DatePickerFromToDialogFragment fragment = new DatePickerFromToDialogFragment();

        //Set arguments
        Bundle args = new Bundle();
        args.putString("dialog_title", title);
        // The message argument is always null here, so the dialog shows only the title and the
        // custom view.
        args.putString("dialog_message", null);
        args.putInt("dialog_mode", mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.title = getArguments().getString("dialog_title", null);
            this.message = getArguments().getString("dialog_message", null);
            this.mode = getArguments().getInt("dialog_mode", 1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent, because AlertDialog.Builder.setView attaches the view
        // later.
        View dialogView = inflater.inflate(R.layout.fragment_date_picker_from_to, null);

        ((TextView) dialogView.findViewById(R.id.lblPeriod)).setText(getString(R.string.period) + ":");
        ((TextView) dialogView.findViewById(R.id.lblFrom)).setText(getString(R.string.from) + ":");
        ((TextView) dialogView.findViewById(R.id.lblTo)).setText(getString(R.string.to) + ":");

        new SimpleDateFormat("yyyy-MM-dd");

        // Find the views.
        this.customPeriodLayout = dialogView.findViewById(R.id.layoutCustomPeriod);
        this.periodLayout = dialogView.findViewById(R.id.layoutPeriod);
        this.fromText = (TextView) dialogView.findViewById(R.id.txtFrom);
        this.toText = (TextView) dialogView.findViewById(R.id.txtTo);
        this.errorText = (TextView) dialogView.findViewById(R.id.txtError);

        // Configure spinner for selection of different periods and for sync.
        this.periodSpinner = (Spinner) dialogView.findViewById(R.id.periodSpinner);
        ArrayAdapter<CharSequence> adapter;
        // Mode 2 and 3 use the brateVelPeriods list with default position 1; any other mode uses
        // exportPeriods with default position 2. validatePeriod reads positions 0 to 6 the same
        // way for both lists.
        if (this.mode == 2 || this.mode == 3) {
            adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.brateVelPeriods, android.R.layout.simple_spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.exportPeriods, android.R.layout.simple_spinner_item);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.periodSpinner.setAdapter(adapter);
        if (this.mode == 2 || this.mode == 3) {
            this.periodSpinner.setSelection(1); // The last 7 days.
        }
        else {
            this.periodSpinner.setSelection(2); // The last 30 days.
        }
        this.periodSpinner.setOnItemSelectedListener(new PeriodSelectedListener(this));

        // Configure the date picker dialogs.
        // From date.
        calendar = Calendar.getInstance();
        long fromDateLong;

        // Calculate default from date: actual date minus 7 days.
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The from default is seven days back, so the 15th gives the 8th. The same date seeds both
        // the label and the from picker.
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        fromDateLong = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fromDateLong);
        showDate(this.fromText, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        this.fromDatePicker = DeviceUtils.createDatePickerDialog(getActivity(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
            new FromDateSetListener(this));

        this.fromText.setOnClickListener(new FromDateClickListener(this));

        // Calculate default to date: the actual date.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long toDateLong = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toDateLong);
        showDate(this.toText, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        this.toDatePicker = DeviceUtils.createDatePickerDialog(getActivity(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
            new ToDateSetListener(this));

        this.toText.setOnClickListener(new ToDateClickListener(this));

        // Configure the dialog-Builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons get plain listeners here; onStart later replaces the positive button's
        // click handling.
        builder.setTitle(this.title)
                .setMessage(this.message)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

        // Create the AlertDialog object and return it.
        return builder.create();

    } // end Dialog onCreateDialog(Bundle savedInstanceState)

    @Override
    public void onStart() {
        super.onStart();

        //Override the click listener of the ok-button.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and in that case the
        // override is skipped.
        if (alertDialog != null) {
            Button buttonOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Setting a listener directly on the shown button replaces AlertDialog's own handler,
            // which would otherwise dismiss the dialog on every OK press. Whether the dialog
            // closes now depends on ConfirmClickListener.
            buttonOk.setOnClickListener(new ConfirmClickListener(this));
        }
    }

    /**
     * Show a date in the label in format date and time.
     *
     * @param textView TextView
     * @param year     Year
     * @param month    Month
     * @param day      Day
     */
    final void showDate(final TextView textView, int year, int month, int day) {
        // The calendar starts at the current time and only the date fields are replaced, so the
        // label shows the given day. For example, month 0 and day 31 give January 31 of that year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(year, month, day);
        textView.setText(DateFormatter.formatDate(getActivity(), calendar.getTimeInMillis(), false));
    }

    /**
     * Validates the import/export period.
     *
     * @return ErrorMessage as string or null if no error.
     */
    final String validatePeriod() {
        // Null means the period is valid.
        String errorMessage = null;

        // Both calendars start at now and each case adjusts them. The time of day is kept, so from
        // and to are not aligned to midnight.
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTimeInMillis(System.currentTimeMillis());

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTimeInMillis(System.currentTimeMillis());

        switch (this.periodSpinner.getSelectedItemPosition()) {
            case 0: // Custom period
            {
                // The custom period reads the picker dialogs, not the text labels.
                calendarFrom.set(fromDatePicker.getDatePicker().getYear(), fromDatePicker.getDatePicker().getMonth(), fromDatePicker.getDatePicker().getDayOfMonth());
                calendarTo.set(toDatePicker.getDatePicker().getYear(), toDatePicker.getDatePicker().getMonth(), toDatePicker.getDatePicker().getDayOfMonth());
                break;
            }
            case 1: // Week
            {
                // On the 15th, for example, the period runs from the 9th to the 15th.
                calendarFrom.add(Calendar.DAY_OF_YEAR, -6); // Week before + actual day = 7.
                break;
            }
            case 2: // All (Last 30 days)
            {
                calendarFrom.add(Calendar.DAY_OF_YEAR, -29); // Last 30 days before + actual day = 30.
                break;
            }
            case 3: // Month
            {
                // On March 15, for example, the period runs from March 1 to March 15.
                calendarFrom.set(Calendar.DAY_OF_MONTH, calendarFrom.getActualMinimum(Calendar.DAY_OF_MONTH)); // First day of the actual month.
                break;
            }
            case 4: // Last month
            {
                // Both ends first move back a month, so the minimum and maximum day come from last
                // month. On March 15 this gives February 1 to the last day of February, the 28th
                // or 29th.
                calendarFrom.add(Calendar.MONTH, -1);
                calendarFrom.set(Calendar.DAY_OF_MONTH, calendarFrom.getActualMinimum(Calendar.DAY_OF_MONTH)); // First day of the last month.

                calendarTo.add(Calendar.MONTH, -1);
                calendarTo.set(Calendar.DAY_OF_MONTH, calendarTo.getActualMaximum(Calendar.DAY_OF_MONTH)); // Last day of the last month.
                break;
            }
            case 5: // Year
            {
                // Together the two set calls move from to January 1 of the current year, while to
                // stays at now.
                calendarFrom.set(Calendar.MONTH, calendarTo.getActualMinimum(Calendar.MONTH)); // Januar
                calendarFrom.set(Calendar.DAY_OF_YEAR, calendarTo.getActualMinimum(Calendar.DAY_OF_YEAR)); // First day in the year.
                break;
            }
            case 6: // Records (since first drink).
            {
                // A first-drink value equal to the same constant used to initialise fromMillis and
                // toMillis means nothing is recorded. The early return leaves both fields at their
                // previous values.
                long firstDrinkTimestamp = DrinkReminderUtils.getFirstDrinkTimestamp(getActivity());

                if (firstDrinkTimestamp != -5364666000000L) {
                    calendarFrom.setTimeInMillis(firstDrinkTimestamp);
                } else {
                    return getString(R.string.statistic_export_notification_content_no_data);
                }
                break;
            }
            default: {
                break;
            }
        }

        // Set class variables for the export.
        this.fromMillis = calendarFrom.getTimeInMillis();
        // Both fields are written before the checks, so even an invalid period leaves its values
        // in fromMillis and toMillis.
        this.toMillis = calendarTo.getTimeInMillis();

        // Check validity of the period.
        if (this.fromMillis > this.toMillis) {
            // Equal times pass; only a from strictly later than to is rejected. This check runs
            // before the constant check, so a period that fails both reports only this error.
            errorMessage = getString(R.string.statistic_export_error_period_from_greater_than_to);
        } else if (this.fromMillis == -5364666000000L || this.toMillis == -5364666000000L) {
            // This catches a calendar whose millis equal the fields' initial value.
            errorMessage = getString(R.string.statistic_export_error_period);
        }

        return errorMessage;
    }

}
