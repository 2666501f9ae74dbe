/*
 * Edits a birth date in a dialog holding a DatePicker and saves it through AppSettings.
 * onBindDialogView creates the Calendar that onDialogClosed later writes the picked day into, so
 * closing relies on the dialog having been bound first. The initial date comes from the persisted
 * millisecond value. Failing that, it is January 1 of a birth year derived from the stored age,
 * and failing that, time zero.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.share.sync.AgeConverter;

import java.util.Calendar;
import java.util.Date;

public class DatePickerPreference extends DialogPreference {

    private final String pickerKey;
    private DatePicker datePicker;
    Calendar calendar;
    private long persistedDate;

    public DatePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePickerPreference);
        pickerKey = a.getString(1);

        setDialogLayoutResource(R.layout.dialog_date_picker);
    }

    @Override
    protected void onBindDialogView(View view) {
        datePicker = (DatePicker)view.findViewById(R.id.datePicker);
        calendar = Calendar.getInstance();
        // getPersistedLong returns the given sentinel when nothing is stored, so a result equal to
        // it means no saved date.
        if(getPersistedLong(-5364666000000L) != -5364666000000L) {
            calendar.setTimeInMillis(getPersistedLong(0L));
        }else {
            int age = getSharedPreferences().getInt(getContext().getString(R.string.age_pref_key), -1);
            if(age != -1) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.YEAR, AgeConverter.toBirthYear(age));
            }else {
                // With neither a saved date nor an age, the picker starts at millisecond zero as
                // seen in the device's time zone.
                calendar.setTimeInMillis(0L);
            }
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Future dates are blocked. From Honeycomb on this is done by a max date of now. Before
        // Honeycomb, a listener pulls any year after the current one back to the current year,
        // keeping month and day.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            datePicker.setMaxDate(new java.util.Date().getTime());
        else {
            // setMaxDate is not available before Honeycomb
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    if(year > Calendar.getInstance().get(Calendar.YEAR)){
                        datePicker.updateDate(Calendar.getInstance().get(Calendar.YEAR), monthOfYear, dayOfMonth);
                    }
                }
            });
        }

        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            persistedDate = getPersistedLong(0L);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if(positiveResult){
            // Only year, month and day are replaced; the time of day already in calendar stays.
            // The saved milliseconds therefore carry the time from when the dialog was bound, or
            // from the stored value.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            persistedDate = calendar.getTimeInMillis();
            if(callChangeListener(String.valueOf(persistedDate))){
                // save value
                AppSettings.getInstance(getContext()).setBirthDate(new Date(persistedDate), true);
            }
        }
    }
}
