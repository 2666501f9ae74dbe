/*
 * Shows the from-to date picker for a Fitbit export; its title is the export title formatted with
 * the drinks data type name.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.DatePickerFromToDialogFragment;

/**
 * Asks for the period of past drinks to export (dialog mode 3); the period comes back to the page under
 * request code 42.
 */
class FitbitExportClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceFitbitFragment fragment;

    FitbitExportClickListener(PreferenceFitbitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DatePickerFromToDialogFragment dialog = DatePickerFromToDialogFragment.newInstance(
                fragment.getString(R.string.preference_connections_export_past_data_title, fragment.getString(R.string.partner_app_data_type_drinks)), 3);
        // Targets the Fitbit page under 42. Mode 3 is not 2, so FitbitExportTask treats this range
        // as an export.
        dialog.setTargetFragment(fragment, 42);
        dialog.show(fragment.getFragmentManager(), DatePickerFromToDialogFragment.TAG);
        return true;
    }
}
