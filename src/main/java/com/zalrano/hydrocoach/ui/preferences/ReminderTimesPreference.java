/*
 * Edits one reminder window (a wake-up and a sleep time shared by a set of weekdays) in a dialog
 * and writes it to AppSettings when confirmed. onBindDialogView fills the day toggles and the two
 * time labels from the ReminderTime model in reminderTimes, and wires click listeners that receive
 * this preference. updateMessageViews shows the overlap error from isTimeRangeValid or the
 * duration warning from getTimeWarning. onDialogClosed relies on the views found by
 * onBindDialogView. On a valid confirm it removes reminders for days that were unchecked, rebuilds
 * the day list from the toggles, saves one reminder per day and notifies a connected watch;
 * otherwise it restores the times stored for the first day.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.AgeConverter;
import com.zalrano.hydrocoach.share.sync.Defaults;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.ReminderTime;
import com.zalrano.hydrocoach.util.WearUtils;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.wear.WearSyncServiceOnPhone;
import com.google.firebase.crash.FirebaseCrash;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReminderTimesPreference extends DialogPreference {

    /**
     * 24 × 60 × 60 × 1000 ms, used in isTimeRangeValid to step a weekday timestamp to the day
     * before or after.
     */
    private static final long DAY_IN_MILLISECONDS = 86400000L;

    TextView wakeUpTimeView;
    TextView sleepTimeView;
    TextView errorView;
    TextView warningView;

    private CheckedTextView sundayToggle;
    private CheckedTextView mondayToggle;
    private CheckedTextView tuesdayToggle;
    private CheckedTextView wednesdayToggle;
    private CheckedTextView thursdayToggle;
    private CheckedTextView fridayToggle;
    private CheckedTextView saturdayToggle;

    /**
     * Model shared with the dialog's listeners; when null, onDialogClosed does nothing. Its days
     * use Calendar numbering, 1 = Sunday through 7 = Saturday.
     */
    ReminderTime reminderTimes = null;

    // Shows the error if the time range overlaps neighbouring days, otherwise the duration warning if any
    static void updateMessageViews(ReminderTimesPreference preference) {
        // The error takes priority: when the range is invalid, the warning is hidden even if a
        // duration warning would apply, so at most one of the two views is visible. Needs
        // errorView and warningView from onBindDialogView; only the warning text is set here, and
        // the error view's text is never changed.
        if (!preference.isTimeRangeValid()) {
            preference.errorView.setVisibility(View.VISIBLE);
            preference.warningView.setVisibility(View.GONE);
        } else {
            String warning = preference.getTimeWarning();
            if (warning != null) {
                preference.warningView.setText(warning);
                preference.errorView.setVisibility(View.GONE);
                preference.warningView.setVisibility(View.VISIBLE);
            } else {
                preference.errorView.setVisibility(View.GONE);
                preference.warningView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * No attribute set is passed, so the dialog layout is set here instead of from XML. A null
     * model leaves the dialog on the default times and makes closing it a no-op.
     */
    public ReminderTimesPreference(Context context, ReminderTime reminderTimes) {
        super(context, null);
        this.reminderTimes = reminderTimes;

        setDialogLayoutResource(R.layout.dialog_reminder_times);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setTitle(getContext().getString(R.string.preference_root_reminding_times_title));
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        wakeUpTimeView = view.findViewById(R.id.txtWakeUpTime);
        sleepTimeView = view.findViewById(R.id.txtSleepTime);
        errorView = view.findViewById(R.id.txtError);
        warningView = view.findViewById(R.id.txtWarning);

        sundayToggle = view.findViewById(R.id.toggleBtnSunday);
        mondayToggle = view.findViewById(R.id.toggleBtnMonday);
        tuesdayToggle = view.findViewById(R.id.toggleBtnTuesday);
        wednesdayToggle = view.findViewById(R.id.toggleBtnWednesday);
        thursdayToggle = view.findViewById(R.id.toggleBtnThursday);
        fridayToggle = view.findViewById(R.id.toggleBtnFriday);
        saturdayToggle = view.findViewById(R.id.toggleBtnSaturday);

        DayToggleListener dayToggleListener = new DayToggleListener(this);

        sundayToggle.setOnClickListener(dayToggleListener);
        mondayToggle.setOnClickListener(dayToggleListener);
        tuesdayToggle.setOnClickListener(dayToggleListener);
        wednesdayToggle.setOnClickListener(dayToggleListener);
        thursdayToggle.setOnClickListener(dayToggleListener);
        fridayToggle.setOnClickListener(dayToggleListener);
        saturdayToggle.setOnClickListener(dayToggleListener);

        // Fallback times used when there is no model; they are replaced below only when both
        // stored strings parse.
        Date startTime = new Date(Defaults.plusEightHours(System.currentTimeMillis()));
        Date endTime = new Date(Defaults.plusTwentyHours(System.currentTimeMillis()));

        if (reminderTimes != null) {
            // Each stored day checks its matching toggle; numbers outside 1..7 match no branch and
            // are ignored.
            for (Integer day : reminderTimes.days) {
                if (day == 1) { // Sunday
                    sundayToggle.setChecked(true);

                } else if (day == 2) { // Monday
                    mondayToggle.setChecked(true);

                } else if (day == 3) { // Tuesday
                    tuesdayToggle.setChecked(true);

                } else if (day == 4) { // Wednesday
                    wednesdayToggle.setChecked(true);

                } else if (day == 5) { // Thursday
                    thursdayToggle.setChecked(true);

                } else if (day == 6) { // Friday
                    fridayToggle.setChecked(true);

                } else if (day == 7) { // Saturday
                    saturdayToggle.setChecked(true);
                }
            }

            // Both strings are parsed with pattern "HH:mm". If either one fails, both fall back to
            // the defaults, so the labels never show a stored start next to a default end.
            try {
                startTime = new SimpleDateFormat("HH:mm").parse(reminderTimes.startTime);
                endTime = new SimpleDateFormat("HH:mm").parse(reminderTimes.endTime);

            } catch (ParseException e) {
                startTime = new Date(Defaults.plusEightHours(System.currentTimeMillis()));
                endTime = new Date(Defaults.plusTwentyHours(System.currentTimeMillis()));
            }
        }

        wakeUpTimeView.setText(DateFormatter.format(startTime.getTime(), getContext()));
        sleepTimeView.setText(DateFormatter.format(endTime.getTime(), getContext()));

        boolean isDefaultFormat = DateFormat.is24HourFormat(getContext());

        wakeUpTimeView.setOnClickListener(new WakeUpTimeClickListener(this, isDefaultFormat));
        sleepTimeView.setOnClickListener(new SleepTimeClickListener(this, isDefaultFormat));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Without a model there is nothing to save or restore.
        if (this.reminderTimes == null) {
            return;
        }

        if (positiveResult) {
            if (isTimeRangeValid()) {
                // Must run before saveSelectedDays because it walks the day list as it was before
                // this edit. Each of those days whose toggle is now unchecked has its reminder
                // removed from AppSettings by day number (1 = Sunday … 7 = Saturday).
                for (Integer day: reminderTimes.days) {
                    if (day == Calendar.SUNDAY) {
                        if (!sundayToggle.isChecked()) {
                            AppSettings.getInstance(getContext()).removeReminder("-99", "-99", 1, true);
                        }

                    } else if (day == Calendar.MONDAY) {
                        if (!mondayToggle.isChecked()) {
                            AppSettings.getInstance(getContext()).removeReminder("-99", "-99", 2, true);
                        }

                    } else if (day == Calendar.TUESDAY) {
                        if (!tuesdayToggle.isChecked()) {
                            AppSettings.getInstance(getContext()).removeReminder("-99", "-99", 3, true);
                        }

                    } else if (day == Calendar.WEDNESDAY) {
                        if (!wednesdayToggle.isChecked()) {
                            AppSettings.getInstance(getContext()).removeReminder("-99", "-99", 4, true);
                        }

                    } else if (day == Calendar.THURSDAY) {
                        if (!thursdayToggle.isChecked()) {
                            AppSettings.getInstance(getContext()).removeReminder("-99", "-99", 5, true);
                        }

                    } else if (day == Calendar.FRIDAY) {
                        if (!fridayToggle.isChecked()) {
                            AppSettings.getInstance(getContext()).removeReminder("-99", "-99", 6, true);
                        }

                    } else if (day == Calendar.SATURDAY) {
                        if (!saturdayToggle.isChecked()) {
                            AppSettings.getInstance(getContext()).removeReminder("-99", "-99", 7, true);
                        }
                    }
                }

                // Replaces the day list with the checked toggles, so the save loop below writes
                // the edited times to exactly the days now selected.
                saveSelectedDays();

                AppSettings settings = AppSettings.getInstance(getContext());
                ReminderTime model = this.reminderTimes;

                for (Integer day: model.days) {
                    settings.saveReminder(model.startTime, model.endTime, day, true, true);
                }

                // The watch is notified only when one is connected. callChangeListener runs after
                // saving, and its return value is not used.
                if (WearUtils.isWearConnected(settings.context)) {
                    WearSyncServiceOnPhone.notifyRemindingTimesChanged(settings.context);
                }

                callChangeListener(this.reminderTimes);

            } else {
                // An invalid range is not saved. The model's times are reset to those stored for
                // its first day, or to 08:00–20:00 when it has no days, so the edited values are
                // dropped.
                if (this.reminderTimes.days.size() > 0) {
                    ReminderTime reminderTime = AppSettings.getInstance(getContext()).getReminderTime(this.reminderTimes.days.get(0));

                    this.reminderTimes.startTime = reminderTime.startTime;
                    this.reminderTimes.endTime = reminderTime.endTime;

                } else {
                    this.reminderTimes.startTime = "08:00";
                    this.reminderTimes.endTime = "20:00";
                }
            }

        } else {
            // Cancel drops edited times in the same way as an invalid confirm.
            if (this.reminderTimes.days.size() > 0) {
                ReminderTime reminderTime = AppSettings.getInstance(getContext()).getReminderTime(this.reminderTimes.days.get(0));

                this.reminderTimes.startTime = reminderTime.startTime;
                this.reminderTimes.endTime = reminderTime.endTime;

            } else {
                this.reminderTimes.startTime = "08:00";
                this.reminderTimes.endTime = "20:00";
            }
        }
    }

    /**
     * Collects the checked toggles in Sunday-to-Saturday order as Calendar constants. For example,
     * Monday and Friday checked gives [2, 6]; with none checked the model gets an empty list.
     */
    final void saveSelectedDays() {
        List<Integer> selectedDays = new ArrayList<>();

        if (sundayToggle.isChecked()) {
            selectedDays.add(Calendar.SUNDAY);
        }

        if (mondayToggle.isChecked()) {
            selectedDays.add(Calendar.MONDAY);
        }

        if (tuesdayToggle.isChecked()) {
            selectedDays.add(Calendar.TUESDAY);
        }

        if (wednesdayToggle.isChecked()) {
            selectedDays.add(Calendar.WEDNESDAY);
        }

        if (thursdayToggle.isChecked()) {
            selectedDays.add(Calendar.THURSDAY);
        }

        if (fridayToggle.isChecked()) {
            selectedDays.add(Calendar.FRIDAY);
        }

        if (saturdayToggle.isChecked()) {
            selectedDays.add(Calendar.SATURDAY);
        }

        this.reminderTimes.days = selectedDays;
    }

    /**
     * For each selected day, builds a Calendar on that weekday at the start time and checks that
     * the window stays clear of the stored times of unselected neighbouring days. Returns true for
     * an empty day list.
     */
    final boolean isTimeRangeValid() {
        for (int selectedDay: this.reminderTimes.days) {
            Calendar startDayCal = Calendar.getInstance(Locale.GERMAN);
            startDayCal.set(Calendar.DAY_OF_WEEK, selectedDay);
            startDayCal.set(Calendar.HOUR_OF_DAY, this.reminderTimes.getStartHour());
            startDayCal.set(Calendar.MINUTE, this.reminderTimes.getStartMinute());
            startDayCal.set(Calendar.SECOND, 0);
            startDayCal.set(Calendar.MILLISECOND, 0);

            long selectedDayStartTime = startDayCal.getTimeInMillis();

            // The day before is compared only when it is not itself selected; selected days are
            // all saved with the same times by onDialogClosed. Its stored end is looked up from a
            // timestamp 24 h before the start, and a start at or before that end fails.
            if (!this.reminderTimes.days.contains(AgeConverter.previousDay(selectedDay))) {
                long prevDayEndTime = AppSettings.getInstance(getContext()).getPreviousDayEnd(selectedDayStartTime - DAY_IN_MILLISECONDS);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d.M.y H:m:s:S");
                String str = "selectedDayStartTime: "
                                + simpleDateFormat.format(selectedDayStartTime)
                                + "\nprevDayEndTime: "
                                + simpleDateFormat.format(prevDayEndTime);

                if (selectedDayStartTime <= prevDayEndTime) {
                    return false;
                }
            }

            if (!this.reminderTimes.days.contains(AgeConverter.nextDay(selectedDay))) {
                Calendar endDayCal = Calendar.getInstance(Locale.GERMAN);
                endDayCal.set(Calendar.DAY_OF_WEEK, selectedDay);
                endDayCal.set(Calendar.HOUR_OF_DAY, this.reminderTimes.getEndHour());
                endDayCal.set(Calendar.MINUTE, this.reminderTimes.getEndMinute());
                endDayCal.set(Calendar.SECOND, 0);
                endDayCal.set(Calendar.MILLISECOND, 0);

                // An end not later than the start is treated as overnight: start 22:00 and end
                // 06:00 becomes 06:00 on the following day. An end equal to the start is also
                // pushed forward a day.
                if (endDayCal.getTimeInMillis() <= selectedDayStartTime) {
                    endDayCal.add(Calendar.DAY_OF_YEAR, 1);
                }

                long nextDayStartTime = AppSettings.getInstance(getContext()).getNextDayStart(selectedDayStartTime + DAY_IN_MILLISECONDS);
                long selectedDayEndTime = endDayCal.getTimeInMillis();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d.M.y H:m:s:S");
                String str = "selectedDayEndTime: "
                                + simpleDateFormat.format(selectedDayEndTime)
                                + "\nnextDayStartTime: "
                                + simpleDateFormat.format(nextDayStartTime);

                // Touching counts as overlap: an end equal to the next day's stored start fails,
                // just as a start equal to the previous end fails above.
                if (selectedDayEndTime >= nextDayStartTime) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns a duration warning text or null. Both times are placed on today's date, and
     * UserAccounts.getDuration turns the pair into milliseconds.
     */
    final String getTimeWarning() {
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();

        try {
            startTime.set(Calendar.HOUR_OF_DAY, this.reminderTimes.getStartHour());
            startTime.set(Calendar.MINUTE, this.reminderTimes.getStartMinute());
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);

            endTime.set(Calendar.HOUR_OF_DAY, this.reminderTimes.getEndHour());
            endTime.set(Calendar.MINUTE, this.reminderTimes.getEndMinute());
            endTime.set(Calendar.SECOND, 0);
            endTime.set(Calendar.MILLISECOND, 0);

        } catch (ArrayIndexOutOfBoundsException ex) {
            FirebaseCrash.log("StartTime= " + this.reminderTimes.startTime + " - EndTime= " + this.reminderTimes.endTime);
            FirebaseCrash.report(ex);

            return null;
        }

        long durationInMilliSecs = UserAccounts.getDuration(startTime.getTimeInMillis(), endTime.getTimeInMillis());

        // Reminding time is less than 8 hours
        if (durationInMilliSecs < 28800000) {
            return getContext().getResources().getString(R.string.preference_reminding_times_warning_less_than_8);
        }

        // Reminding time is more than 16 hours
        else if (durationInMilliSecs > 57600000) {
            return getContext().getResources().getString(R.string.preference_reminding_times_warning_more_than_16);
        }

        return null;
    }
}
