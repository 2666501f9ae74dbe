/*
 * Lets the user pick one time of day in a dialog and, on confirm, checks it against the
 * neighbouring day's stored reminder times before saving it. onSetInitialValue parses the
 * persisted "HH:mm" string into hour and minute, and onBindDialogView loads them into the
 * TimePicker. onDialogClosed reads the picker back and validates in two passes, chosen by whether
 * the key is the start-time or the end-time key, then saves through AppSettings or persistString.
 * A failed check opens a follow-up alert whose listeners receive this preference.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.Defaults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerPreference extends DialogPreference {

    /**
     * Value from AppSettings that this class replaces with a time from Defaults before any
     * comparison.
     */
    private static final long UNKNOWN_DATE = -5364666000000L;
    /**
     * 8 × 3,600,000 ms; the minimum gap required by the second pass of onDialogClosed.
     */
    private static final long MIN_HUMAN_AWAKE_MILLIS = 28800000L;

    private TextView descriptionView;
    private TimePicker timePicker;

    /**
     * Resource keys compared with getKey() to decide which checks apply; they stay null with the
     * no-argument constructor.
     */
    private String startTimeKey;
    private String endTimeKey;
    private String description;
    private String prefKey;

    private int hour;
    private int minute;

    protected TimePickerPreference() {
        super(null);
    }

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        startTimeKey = context.getString(R.string.reminder_start_time_pref_key);
        endTimeKey = context.getString(R.string.reminder_end_time_pref_key);
    }

    /**
     * Needs hour and minute to have been set by onSetInitialValue; the picker follows the device's
     * 12/24-hour setting.
     */
    @Override
    protected void onBindDialogView(View view) {
        descriptionView = view.findViewById(R.id.txtDiscription);
        timePicker = view.findViewById(R.id.timePicker);

        descriptionView.setText(description);

        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();

            // Zero-padded, so hour 7 and minute 5 give "07:05"; this string is parsed or persisted
            // below.
            String time = String.format("%02d", hour) + ":" + String.format("%02d", minute);

            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();

            boolean valid = true;
            prefKey = getKey();

            // input is today at the picked time with seconds cleared; previousEndTime holds
            // whichever neighbour timestamp is being compared. A key matching neither time key
            // skips both passes and keeps valid true.
            Calendar input = Calendar.getInstance();
            Calendar previousEndTime = Calendar.getInstance();

            input.set(Calendar.HOUR_OF_DAY, hour);
            input.set(Calendar.MINUTE, minute);
            input.set(Calendar.SECOND, 0);
            input.set(Calendar.MILLISECOND, 0);

            // Check that the start time is before the end time
            if (startTimeKey != null && startTimeKey.equals(prefKey)) {
                // First pass for the start key: the picked time must come before the end from
                // getPreviousDayEnd(now), or before plusTwentyHours(now) when that is the
                // sentinel. The end-key branch mirrors this with getNextDayStart and requires the
                // picked time to come after it.
                long prevDayEndTime = AppSettings.getInstance(getContext()).getPreviousDayEnd(System.currentTimeMillis());

                if (prevDayEndTime == UNKNOWN_DATE) {
                    prevDayEndTime = Defaults.plusTwentyHours(System.currentTimeMillis());

                }
                previousEndTime.setTimeInMillis(prevDayEndTime);

                valid = input.getTimeInMillis() < previousEndTime.getTimeInMillis();
            }
            // Check that the end time is after the start time
            else if (endTimeKey != null && endTimeKey.equals(prefKey)) {
                long nextDayStartTime = AppSettings.getInstance(getContext()).getNextDayStart(System.currentTimeMillis());

                if (nextDayStartTime == UNKNOWN_DATE) {
                    nextDayStartTime = Defaults.plusEightHours(System.currentTimeMillis());
                }
                previousEndTime.setTimeInMillis(nextDayStartTime);

                valid = input.getTimeInMillis() > previousEndTime.getTimeInMillis();
            }

            // The second pass rebuilds both calendars and requires at least 8 h to the same
            // neighbour time. For example, a previous end of 22:00 with a start of 08:00 gives 14
            // h and passes, while a start of 15:00 gives 7 h and opens the warning.
            if (valid) {
                input = Calendar.getInstance();
                previousEndTime = Calendar.getInstance();

                input.set(Calendar.HOUR_OF_DAY, hour);
                input.set(Calendar.MINUTE, minute);
                input.set(Calendar.SECOND, 0);
                input.set(Calendar.MILLISECOND, 0);

                // Check if start time has minimum human awake hours
                if (startTimeKey != null && startTimeKey.equals(prefKey)) {
                    long prevDayEndTime = AppSettings.getInstance(getContext()).getPreviousDayEnd(System.currentTimeMillis());

                    if (prevDayEndTime == UNKNOWN_DATE) {
                        prevDayEndTime = Defaults.plusTwentyHours(System.currentTimeMillis());

                    }
                    previousEndTime.setTimeInMillis(prevDayEndTime);

                    valid = previousEndTime.getTimeInMillis() - input.getTimeInMillis() >= MIN_HUMAN_AWAKE_MILLIS;

                }
                // Check if end time has minimum human awake hours
                else if (endTimeKey != null && endTimeKey.equals(prefKey)) {
                    long nextDayStartTime = AppSettings.getInstance(getContext()).getNextDayStart(System.currentTimeMillis());

                    if (nextDayStartTime == UNKNOWN_DATE) {
                        nextDayStartTime = Defaults.plusEightHours(System.currentTimeMillis());

                    }
                    previousEndTime.setTimeInMillis(nextDayStartTime);

                    valid = input.getTimeInMillis() - previousEndTime.getTimeInMillis() >= MIN_HUMAN_AWAKE_MILLIS;
                }

                if (valid) {
                    // Nothing is saved when a change listener rejects the value. Start and end
                    // keys are parsed from the time string and saved as a Date through
                    // AppSettings, with the Defaults time used if parsing fails; any other key
                    // persists the string.
                    if (callChangeListener(time)) {
                        if (getContext().getString(R.string.reminder_start_time_pref_key).equals(getKey())) {
                            Date startTime;
                            try {
                                startTime = new SimpleDateFormat("HH:mm").parse(time);

                            } catch (ParseException e) {
                                e.printStackTrace();

                                startTime = new Date(Defaults.plusEightHours(System.currentTimeMillis()));
                            }
                            AppSettings.getInstance(getContext()).saveStartTime(startTime);

                        } else if (getContext().getString(R.string.reminder_end_time_pref_key).equals(getKey())) {
                            Date endTime;
                            try {
                                endTime = new SimpleDateFormat("HH:mm").parse(time);

                            } catch (ParseException e) {
                                e.printStackTrace();

                                endTime = new Date(Defaults.plusTwentyHours(System.currentTimeMillis()));
                            }
                            AppSettings.getInstance(getContext()).saveEndTime(endTime);

                        } else {
                            persistString(time);
                        }
                    }
                } else {
                    // Non-cancelable yes/no prompt. OkWarningListener receives the picked time
                    // string, while CancelWarningListener receives only the preference.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(getContext().getString(R.string.preference_reminding_times_warning_less_than_8));
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            getContext().getString(android.R.string.yes), new OkWarningListener(this, time));
                    builder.setNegativeButton(getContext().getString(android.R.string.no), new CancelWarningListener(this));

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // A first-pass failure shows a single-button alert handled by
                // ConfirmStartTimeListener, and nothing is saved.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getContext().getString(R.string.preference_reminder_times_invalid_message));
                builder.setCancelable(false);
                builder.setPositiveButton(getContext().getString(android.R.string.ok), new ConfirmStartTimeListener(this));

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Expects "HH:mm"-style text, so "21:30" gives hour 21 and minute 30. When restoring with
        // no default, "00:00" is used if nothing is stored.
        String value;

        if (restorePersistedValue) {
            if (defaultValue == null) {
                value = getPersistedString("00:00");

            } else {
                value = getPersistedString(defaultValue.toString());
            }
        } else {
            value = defaultValue.toString();
        }

        hour = Integer.parseInt(value.split(":")[0]);
        minute = Integer.parseInt(value.split(":")[1]);
    }
}
