/*
 * Builds the reminder-times screen from the list of reminder windows stored in AppSettings.
 * onCreate inflates the XML into the prefs file named by PrefsFileNames, registers for changes and
 * calls reloadReminderTimes. That method clears the screen and adds one ReminderTimesPreference
 * per window, sorted, with a time-range title and a weekday summary. It also adds an extra
 * add-entry preference while fewer than seven windows exist. When a general or per-weekday start
 * or end key changes, the fragment notifies a connected watch, rebuilds the list, saves
 * AppSettings and sets RESULT_OK.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.ui.preferences.ReminderTimesPreference;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.ReminderTime;
import com.zalrano.hydrocoach.util.WearUtils;
import com.zalrano.hydrocoach.wear.WearSyncServiceOnPhone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PreferenceRemindingTimesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    //region #constants
    public static final String logTag = LogTags.forClass(PreferenceRemindingTimesFragment.class);
    //endregion

    //region #methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.getPrefsFileName(getActivity().getApplicationContext()));
        addPreferencesFromResource(R.xml.preference_reminding_time);

        AppSettings.getInstance(getActivity()).preferences.registerOnSharedPreferenceChangeListener(this);

        reloadReminderTimes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppSettings.getInstance(getActivity()).preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Forwarded for every key, including ones not listed below.
        AppSettings.getInstance(getActivity()).notifyPreferenceChanged(key);
        // Only these sixteen keys trigger the rebuild: the general start and end keys plus a start
        // and end key for each of the seven weekdays.
        if(key.equals(getString(R.string.reminder_start_time_pref_key))
           || key.equals(getString(R.string.reminder_end_time_pref_key))
           || key.equals(getString(R.string.monday_reminder_start_time_pref_key))
           || key.equals(getString(R.string.monday_reminder_end_time_pref_key))
           || key.equals(getString(R.string.tuesday_reminder_start_time_pref_key))
           || key.equals(getString(R.string.tuesday_reminder_end_time_pref_key))
           || key.equals(getString(R.string.wednesday_reminder_start_time_pref_key))
           || key.equals(getString(R.string.wednesday_reminder_end_time_pref_key))
           || key.equals(getString(R.string.thursday_reminder_start_time_pref_key))
           || key.equals(getString(R.string.thursday_reminder_end_time_pref_key))
           || key.equals(getString(R.string.friday_reminder_start_time_pref_key))
           || key.equals(getString(R.string.friday_reminder_end_time_pref_key))
           || key.equals(getString(R.string.saturday_reminder_start_time_pref_key))
           || key.equals(getString(R.string.saturday_reminder_end_time_pref_key))
           || key.equals(getString(R.string.sunday_reminder_start_time_pref_key))
           || key.equals(getString(R.string.sunday_reminder_end_time_pref_key))) {
            if (WearUtils.isWearConnected(getActivity())) {
                WearSyncServiceOnPhone.notifyRemindingTimesChanged(getActivity());
            }
            reloadReminderTimes();
            AppSettings.getInstance(getActivity()).save();
            // Lets the host activity's caller see that reminder times changed.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }
    //endregion

    //region #private methods
    private void reloadReminderTimes() {
        // Everything is removed first, so each reload replaces the entries instead of appending to
        // them.
        getPreferenceScreen().removeAll();

        List<ReminderTime> times = AppSettings.getInstance(getActivity()).getReminderTimes();

        // Sorting happens before keys are assigned, so RemindingTime0 is the first window in
        // comparator order.
        Collections.sort(times, new ReminderTimeComparator(this));

        int index = 0;
        for(ReminderTime t : times) {

            // Start from the current moment so the title can still be formatted when a time string
            // does not parse.
            Date s = new Date();
            Date e = new Date();

            try {
                s = new SimpleDateFormat("HH:mm").parse(t.startTime);
                e = new SimpleDateFormat("HH:mm").parse(t.endTime);
            }
            catch(ParseException ex) {

            }

            ReminderTimesPreference pref = new ReminderTimesPreference(getActivity(), t);
            // Keys follow list position, for example RemindingTime0, RemindingTime1 and so on.
            pref.setKey(String.format("RemindingTime%d", index));
            pref.setTitle(DateFormatter.formatTime(s.getTime(), getActivity()) + " - " + DateFormatter.formatTime(e.getTime(), getActivity()));

            String days = "";
            int ind = 0;
            // Day ids are Calendar weekday constants; for example, days [MONDAY, FRIDAY] give the
            // Monday symbol, ", ", then the Friday symbol, and an id outside MONDAY to SUNDAY adds
            // no symbol but still gets a separator.
            for(Integer id : t.days) {
                if(id == Calendar.MONDAY) {
                    days += getString(R.string.day_of_week_symbol_monday);
                }
                else if(id == Calendar.TUESDAY) {
                    days += getString(R.string.day_of_week_symbol_tuesday);
                }
                else if(id == Calendar.WEDNESDAY) {
                    days += getString(R.string.day_of_week_symbol_wednesday);
                }
                else if(id == Calendar.THURSDAY) {
                    days += getString(R.string.day_of_week_symbol_thursday);
                }
                else if(id == Calendar.FRIDAY) {
                    days += getString(R.string.day_of_week_symbol_friday);
                }
                else if(id == Calendar.SATURDAY) {
                    days += getString(R.string.day_of_week_symbol_saturday);
                }
                else if(id == Calendar.SUNDAY) {
                    days += getString(R.string.day_of_week_symbol_sunday);
                }

                // A separator follows every day except the last one in the list.
                if(ind < t.days.size() - 1) {
                    days += ", ";
                }

                ind++;
            }
            pref.setSummary(days);

            getPreferenceScreen().addPreference(pref);

            index++;
        }

        // While fewer than seven windows exist, an extra entry seeded with 08:00 to 20:00 and no
        // days is added. Its key continues the numbering, so with three windows it is
        // RemindingTime3.
        if(times.size() < 7) {
            ReminderTimesPreference pref = new ReminderTimesPreference(getActivity(), new ReminderTime("08:00", "20:00", new ArrayList<Integer>()));
            pref.setTitle(getString(R.string.preference_reminding_times_add_entry_title));
            pref.setKey(String.format("RemindingTime%d", index));

            getPreferenceScreen().addPreference(pref);
        }
    }
    //endregion
}
