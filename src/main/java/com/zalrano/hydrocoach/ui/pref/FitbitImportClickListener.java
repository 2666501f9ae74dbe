/*
 * Shows the from-to date picker for a Fitbit import; its title is the import title formatted with
 * the drinks data type name.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.DatePickerFromToDialogFragment;

/**
 * Asks for the period of past drinks to import (dialog mode 2); the period comes back to the page under
 * request code 42.
 */
class FitbitImportClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceFitbitFragment fragment;

    FitbitImportClickListener(PreferenceFitbitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DatePickerFromToDialogFragment dialog = DatePickerFromToDialogFragment.newInstance(
                fragment.getString(R.string.preference_connections_import_past_data_title, fragment.getString(R.string.partner_app_data_type_drinks)), 2);
        // Targets the Fitbit page under 42; mode 2 is the value FitbitExportTask reads as an
        // import.
        dialog.setTargetFragment(fragment, 42);
        dialog.show(fragment.getFragmentManager(), DatePickerFromToDialogFragment.TAG);
        return true;
    }
}
