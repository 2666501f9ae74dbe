/*
 * Click listener for each weekday toggle in the dialog of ReminderTimesPreference.
 */
package com.zalrano.hydrocoach.ui.preferences;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * A weekday toggle flips, the chosen days are taken over and the range is checked again.
 */
class DayToggleListener implements View.OnClickListener {

    final ReminderTimesPreference preference;

    DayToggleListener(ReminderTimesPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        ((CheckedTextView) v).toggle();
        // The view must flip first so that saveSelectedDays reads the new checked state. The
        // messages are refreshed afterwards, from the days just saved.
        preference.saveSelectedDays();
        ReminderTimesPreference.updateMessageViews(preference);
    }
}
