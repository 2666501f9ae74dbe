/*
 * Listener for the Samsung Health drink-reading checkbox. When a click leaves it ticked and
 * permissions are missing, it asks Samsung Health for them, and the page's permissionListener gets
 * the answer.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.zalrano.hydrocoach.util.shealth.SHealthUtils;

/**
 * Reading drinks from Samsung Health needs Samsung Health's permissions: ticking the option asks for the ones not granted yet.
 */
class ReadWaterIntakesClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Supplies the activity's application context and the permissionListener that unticks the
     * switch on a refusal.
     */
    final PreferenceSHealthFragment fragment;

    ReadWaterIntakesClickListener(PreferenceSHealthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // getInstance is given the application context, not the activity.
        SHealthUtils sHealth = SHealthUtils.getInstance(fragment.getActivity().getApplicationContext());
        // An untick never asks anything, and a tick with permissions granted asks nothing either.
        if (((CheckBoxPreference) preference).isChecked() && !sHealth.permissionsAquired()) {
            sHealth.requestPermissions(fragment.permissionListener);
        }
        // The box stays ticked while the request is pending.
        return true;
    }
}
