/*
 * Shows the saved reminder time windows as a list of preference rows, sorted with
 * ReminderTimeComparator, followed by a row for adding a new window while fewer than seven exist.
 * onCreate points the preference manager at the preferences file named by PrefsFileNames and
 * builds the list. It also registers for change events, and onDestroy removes that registration.
 * When one of the sixteen start or end keys changes (the general pair or a pair for one weekday),
 * the whole list is rebuilt. AppSettings is then told the reminder times changed, and the host
 * activity's result is set to OK.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RemindingTimesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = LogTags.makeTag(RemindingTimesFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource so that the inflated preferences read and
        // write this named file rather than the default one.
        this.getPreferenceManager().setSharedPreferencesName(PrefsFileNames.getSharedPreferencesName(this.getActivity().getApplicationContext()));

        this.addPreferencesFromResource(R.xml.preference_daily_target_reminding_time);

        AppSettings.getInstance(this.getActivity()).sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Fills the screen at once, so the current reminders show on first display and not only
        // after a change.
        this.rebuildReminderList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppSettings.getInstance(this.getActivity()).sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change can arrive while the fragment is detached; getActivity() and getString need an
        // attached fragment, so such events are ignored.
        if(this.isAdded()) {

            // Every changed key is passed on to AppSettings, whether or not it is a reminder key.
            AppSettings.getInstance(this.getActivity()).onPreferenceChanged(key);

            // Matches the general start and end keys plus the start and end keys for each day from
            // Monday to Sunday; any other key leaves the list as it is.
            if(    key.equals(getString(R.string.reminder_start_time_pref_key))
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

                this.rebuildReminderList();

                AppSettings.getInstance(this.getActivity()).onReminderTimesChanged();
                // Lets the activity that opened this screen see that reminder times were edited.
                this.getActivity().setResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Clears the screen and re-adds every row, so keys are given by position after sorting and not
     * by reminder: three reminders get RemindingTime0 to RemindingTime2, and the add row gets
     * RemindingTime3.
     */
    private void rebuildReminderList() {
        this.getPreferenceScreen().removeAll();

        List<ReminderTime> reminders = AppSettings.getInstance(this.getActivity()).getReminderTimes();

        // Sorts the list returned by AppSettings in place; the comparator is handed this fragment.
        Collections.sort(reminders, new ReminderTimeComparator(this));

        int i = 0;
        for(ReminderTime reminder : reminders) {
            Date startTime = new Date();
            Date endTime = new Date();

            try {
                // Parses the stored 24-hour text, so "20:30" gives a Date at 20 hours 30 minutes;
                // a fresh formatter is made for each parse.
                startTime = new SimpleDateFormat("HH:mm").parse(reminder.startTime);
                // If the start parses but the end does not, the start keeps its parsed value and
                // only the end keeps the current time.
                endTime = new SimpleDateFormat("HH:mm").parse(reminder.endTime);
            }
            catch (ParseException e) {
                // keep the current time when a stored value can't be parsed
            }

            ReminderTimesPreference prefReminderTime = new ReminderTimesPreference(this.getActivity(), reminder);
            prefReminderTime.setKey(String.format("RemindingTime%d", i));
            // The title reads "start - end", with each part formatted by DateFormatter for this
            // activity.
            prefReminderTime.setTitle(DateFormatter.formatTime(startTime.getTime(), this.getActivity()) + " - " + DateFormatter.formatTime(endTime.getTime(), this.getActivity()));

            int j = 0;
            String summary = "";
            // Day numbers map 2 to 7 onto Monday to Saturday and 1 onto Sunday; other numbers add
            // no symbol. Symbols follow the list order, so days [4, 2] put Wednesday before
            // Monday.
            for(Integer day : reminder.days) {
                if(day == 2) {
                    summary += this.getString(R.string.day_of_week_symbol_monday);
                }
                else if(day == 3) {
                    summary += this.getString(R.string.day_of_week_symbol_tuesday);
                }
                else if(day == 4) {
                    summary += this.getString(R.string.day_of_week_symbol_wednesday);
                }
                else if(day == 5) {
                    summary += this.getString(R.string.day_of_week_symbol_thursday);
                }
                else if(day == 6) {
                    summary += this.getString(R.string.day_of_week_symbol_friday);
                }
                else if(day == 7) {
                    summary += this.getString(R.string.day_of_week_symbol_saturday);
                }
                else if(day == 1) {
                    summary += this.getString(R.string.day_of_week_symbol_sunday);
                }

                // A separator follows each entry except the last, so [2, 3] gives the Monday
                // symbol, ", ", then the Tuesday symbol. An unmatched number still gets its
                // separator.
                if(j < reminder.days.size() - 1) {
                    summary += ", ";
                }

                j++;
            }

            prefReminderTime.setSummary(summary);

            this.getPreferenceScreen().addPreference(prefReminderTime);

            i++;
        }

        // Caps the list at seven windows. The add row holds a fresh 08:00 to 20:00 window with no
        // days, has no summary, and its key continues the numbering from i.
        if(reminders.size() < 7) {
            ReminderTimesPreference prefAddReminderTime = new ReminderTimesPreference(this.getActivity(), new ReminderTime("08:00", "20:00", new ArrayList<Integer>()));
            prefAddReminderTime.setTitle(this.getString(R.string.preference_reminding_times_add_entry_title));
            prefAddReminderTime.setKey(String.format("RemindingTime%d", i));

            this.getPreferenceScreen().addPreference(prefAddReminderTime);
        }
    }
}
