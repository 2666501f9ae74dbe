/*
 * Shows the from-to date picker for the by-date delete, in dialog mode 1.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.DatePickerFromToDialogFragment;

/**
 * Asks for the date range whose drinks are to be deleted; the range comes back to the page under
 * request code 42.
 */
class DeleteLogsByDateClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceDeleteDataFragment fragment;

    DeleteLogsByDateClickListener(PreferenceDeleteDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DatePickerFromToDialogFragment dialog = DatePickerFromToDialogFragment.newInstance(
                fragment.getString(R.string.preference_delete_drink_logs_by_date_title), 1);
        // Setting the delete data page as target fragment routes the picked range back to it. The
        // Fitbit page uses the same code 42 for its own pickers.
        dialog.setTargetFragment(fragment, 42);
        // Shown through the page's fragment manager under the picker's TAG.
        dialog.show(fragment.getFragmentManager(), DatePickerFromToDialogFragment.TAG);
        return true;
    }
}
