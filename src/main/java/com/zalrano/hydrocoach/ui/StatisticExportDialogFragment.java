package com.zalrano.hydrocoach.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.ExportFileValidator;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * StatisticExportDialogFragment
 * <p/>
 * shows a dialog, where the user can configure the export settings
 */
public class StatisticExportDialogFragment extends DialogFragment {

    /**
     * the log tag
     */
    public static final String LOG_TAG = LogTags.makeLogTag(StatisticExportDialogFragment.class);


    /**
     * Spinner where the period configuration can be chosen.
     */
    private Spinner periodSpinner;
    /**
     * text field for the date.
     */
    TextView fromDateView;
    /**
     * text field for the date
     */
    TextView toDateView;
    /**
     * text field for the file name.
     */
    private EditText fileNameField;

    /**
     * text field to displays the error while validation.
     */
    TextView errorView;
    /**
     * date picker dialog for the date.
     */
    DatePickerDialog fromDatePicker;
    /**
     * date picker dialog for the date
     */
    DatePickerDialog toDatePicker;

    /**
     * starting point from where the statistics will be exported.
     */
    long fromMillis = -5364666000000L;
    /**
     * end point to where the statistics will be exported.
     */
    long toMillis = -5364666000000L;
    /**
     * the file name which was chosen.
     */
    String fileName = null;
    /**
     * the exporter.
     */
    StatisticExporter exporter;

    /**
     * layout of the custom period configuration.
     */
    View customPeriodLayout;
    /**
     * layout of the period configuration.
     */
    private View periodLayout;

    /**
     * Shows the custom period layout and fills empty date fields with defaults.
     */
    static void showCustomPeriod(StatisticExportDialogFragment fragment) {
        // Only empty fields get defaults, so dates already shown survive hiding and reshowing the
        // custom layout. The default start is 30 days before now.
        if (TextUtils.isEmpty(fragment.fromDateView.getText())) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.add(Calendar.DAY_OF_YEAR, -30);
            fragment.fromDateView.setText(DateFormatter.formatDate(fragment.getActivity(), c.getTimeInMillis(),
                    false));
        }
        if (TextUtils.isEmpty(fragment.toDateView.getText())) {
            fragment.toDateView.setText(DateFormatter.formatDate(fragment.getActivity(), System.currentTimeMillis(),
                    false));
        }
        // Only the text views are filled here; validatePeriod reads the custom period from the
        // pickers, not from these views.
        fragment.customPeriodLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Month is zero-based, as in Calendar.
     */
    static void setFromDate(StatisticExportDialogFragment fragment, int aYear, int aMonth, int aDay) {
        fragment.setDateText(fragment.fromDateView, aYear, aMonth, aDay);
    }

    static void hideCustomPeriod(StatisticExportDialogFragment fragment) {
        fragment.customPeriodLayout.setVisibility(View.GONE);
    }

    static void setToDate(StatisticExportDialogFragment fragment, int aYear, int aMonth, int aDay) {
        fragment.setDateText(fragment.toDateView, aYear, aMonth, aDay);
    }

    /**
     * Validates the current settings and shows or hides the error text.
     */
    static void showValidationError(StatisticExportDialogFragment fragment) {
        String error = fragment.validatePeriod();
        if (!TextUtils.isEmpty(error)) {
            fragment.errorView.setText(error);
            fragment.errorView.setVisibility(View.VISIBLE);
        } else {
            fragment.errorView.setText(null);
            fragment.errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Static constructor of {@link StatisticExportDialogFragment StatisticExportDialogFragment}
     *
     * @return a {@link StatisticExportDialogFragment StatisticExportDialogFragment}.
     */
    public static StatisticExportDialogFragment newInstance() {
        return new StatisticExportDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final View dialogContent = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_statistic_export, null);
        TextView tmp = ((TextView) dialogContent.findViewById(R.id.lblPeriod));
        tmp.setText(getString(R.string.period) + ":");
        tmp = (TextView) dialogContent.findViewById(R.id.lblFrom);
        tmp.setText(getString(R.string.from) + ":");
        tmp = ((TextView) dialogContent.findViewById(R.id.lblTo));
        tmp.setText(getString(R.string.to) + ":");
        tmp = (TextView) dialogContent.findViewById(R.id.lblFileName);
        tmp.setText(getString(R.string.filename) + ":");

        final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        fileNameField = (EditText) dialogContent.findViewById(R.id.txtFileName);
        // The default name is "HydroCoachExport_" plus today's date as yyyy-MM-dd; validatePeriod
        // adds the ".csv" extension.
        fileNameField.setText("HydroCoachExport_" + simpleFormat.format(new Date(System.currentTimeMillis())));
        customPeriodLayout = dialogContent.findViewById(R.id.layoutCustomPeriod);
        periodLayout = dialogContent.findViewById(R.id.layoutPeriod);
        fromDateView = (TextView) dialogContent.findViewById(R.id.txtFrom);
        toDateView = (TextView) dialogContent.findViewById(R.id.txtTo);

        errorView = (TextView) dialogContent.findViewById(R.id.txtError);
        periodSpinner = (Spinner) dialogContent.findViewById(R.id.periodSpinner);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.exportPeriods, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(arrayAdapter);
        // Position 2 is "last 30 days" in validatePeriod's switch, so the order of
        // R.array.exportPeriods must match those case numbers.
        periodSpinner.setSelection(2);
        periodSpinner.setOnItemSelectedListener(new PeriodSelectedListener(this));

        // create "from date" picker
        final Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(System.currentTimeMillis());
        // The "from" picker starts 7 days back and the "to" picker at today; these values only
        // seed the custom period.
        c1.add(Calendar.DAY_OF_YEAR, -7);
        final long dateToInMillis = c1.getTimeInMillis();
        c1.setTimeInMillis(dateToInMillis);
        setDateText(fromDateView, c1.get(Calendar.YEAR),
                c1.get(Calendar.MONTH),
                c1.get(Calendar.DAY_OF_MONTH));
        fromDatePicker = DeviceUtils.createDatePicker(getActivity(),
                c1.get(Calendar.YEAR),
                c1.get(Calendar.MONTH),
                c1.get(Calendar.DAY_OF_MONTH),
                new FromDateSetListener(this));
        fromDateView.setOnClickListener(new FromDateClickListener(this));

        // create "to date" picker
        final Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(System.currentTimeMillis());
        final long dateFromInMillis = c2.getTimeInMillis();
        c2.setTimeInMillis(dateFromInMillis);
        setDateText(toDateView,
                c2.get(Calendar.YEAR),
                c2.get(Calendar.MONTH),
                c2.get(Calendar.DAY_OF_MONTH));
        toDatePicker = DeviceUtils.createDatePicker(getActivity(),
                c2.get(Calendar.YEAR),
                c2.get(Calendar.MONTH),
                c2.get(Calendar.DAY_OF_MONTH)
                , new ToDateSetListener(this));
        toDateView.setOnClickListener(new ToDateClickListener(this));


        // The positive button listener set here is replaced in onStart.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.statistic_export_notification_title)
                        // set view
                .setView(dialogContent)
                        // Set up the buttons
                .setPositiveButton(R.string.statistic_export_dialog_button_export, new ExportButtonListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new CancelButtonListener(this));

        return builder.create();
    }

    /**
     * Start the dialog.
     */
    @Override
    public void onStart() {
        // super.onStart() shows the dialog; before that getButton returns null.
        super.onStart();

        AlertDialog d = (AlertDialog) getDialog();

        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            // A listener set on the Button itself bypasses AlertDialog's automatic dismiss, so
            // pressing Export does not close the dialog by itself.
            positiveButton.setOnClickListener(new ExportClickListener(this));
        }
    }

    /**
     * Set the data into the text view
     *
     * @param aTextView date view where the date text will be set
     * @param aYear     year
     * @param aMonth    month
     * @param aDay      day
     */
    final void setDateText(TextView aTextView, int aYear, int aMonth, int aDay) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // set() changes only the date fields, so the time of day stays at now; month is
        // zero-based.
        c.set(aYear, aMonth, aDay);
        aTextView.setText(DateFormatter.formatDate(getActivity(), c.getTimeInMillis(), false));
    }

    /**
     * validates the chosen period. Updates the internal fields fromMillis, toMillis and fileName.
     * An error message will be returned, when the chosen data are invalid.
     *
     * @return error message, if any error occurred, else null.
     */
    final String validatePeriod() {
        // Both calendars start at now, so each preset ends at the current moment and its start
        // keeps the current time of day.
        final Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(System.currentTimeMillis());
        final Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());
        String errorMsg = null;
        switch (periodSpinner.getSelectedItemPosition()) {
            case 0:
                // custom configuration, changes done at runtime by the date picker.
                cal1.set(fromDatePicker.getDatePicker().getYear(), fromDatePicker.getDatePicker().getMonth(), fromDatePicker.getDatePicker().getDayOfMonth());
                cal2.set(toDatePicker.getDatePicker().getYear(), toDatePicker.getDatePicker().getMonth(), toDatePicker.getDatePicker().getDayOfMonth());
                break;

            case 1:
                // last 7 days
                cal1.add(Calendar.DAY_OF_YEAR, -6);
                break;

            case 2:
                // last 30 days
                cal1.add(Calendar.DAY_OF_YEAR, -29);
                break;

            case 3:
                // this month
                cal1.set(Calendar.DAY_OF_MONTH, cal1.getActualMinimum(Calendar.DAY_OF_MONTH));
                break;

            case 4:
                // last month
                cal1.add(Calendar.MONTH, -1);
                cal1.set(Calendar.DAY_OF_MONTH, cal1.getActualMinimum(Calendar.DAY_OF_MONTH));

                // The end is the last day of the previous month, still at the current time of day.
                cal2.add(Calendar.MONTH, -1);
                cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;

            case 5:
                // this year
                cal1.set(Calendar.MONTH, cal2.getActualMinimum(Calendar.MONTH));
                // DAY_OF_YEAR is set last, so it decides the date: January 1 of the current year.
                // The minimums come from cal2, which holds the same year.
                cal1.set(Calendar.DAY_OF_YEAR, cal2.getActualMinimum(Calendar.DAY_OF_YEAR));
                break;

            case 6:
                // all data
                final long timeOfFirstEntry = DrinkReminderUtils.getFirstEntryTime(getActivity());
                // The sentinel means no entries exist; the method then returns before fromMillis,
                // toMillis and fileName are touched.
                if (timeOfFirstEntry != -5364666000000L) {
                    cal1.setTimeInMillis(timeOfFirstEntry);
                    break;
                }
                return getString(R.string.statistic_export_notification_content_no_data);

            default:
                break;
        }
        fromMillis = cal1.getTimeInMillis();
        toMillis = cal2.getTimeInMillis();

        // Checks run in order: period direction, the unset sentinel, then the file name. Only the
        // first failure is reported, and fileName is updated only when the period is valid.
        if (fromMillis > toMillis) {
            errorMsg = getString(R.string.statistic_export_error_period_from_greater_than_to);
        } else if (fromMillis == -5364666000000L || toMillis == -5364666000000L) {
            errorMsg = getString(R.string.statistic_export_error_period);
        } else {

            fileName = fileNameField.getText().toString();
            fileName = fileName.trim();

            if (TextUtils.isEmpty(fileName)) {
                errorMsg = getString(R.string.statistic_export_error_empty_filename);
            } else {
                // The check is case-sensitive: "report" becomes "report.csv" and "report.CSV"
                // becomes "report.CSV.csv".
                if (!fileName.endsWith(".csv")) {
                    fileName += ".csv";
                }
                final File outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/HydroCoach");
                outputDir.getAbsolutePath();
                errorMsg = ExportFileValidator.validate(getActivity(), fileName, ".csv");
                // An empty message becomes null, so callers get null on success as documented.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = null;
                }
            }
        }

        return errorMsg;
    }
}
