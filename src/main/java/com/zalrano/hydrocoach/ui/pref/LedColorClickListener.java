/*
 * Listener that shows a single-choice dialog of the colours in colors_notification. The stored
 * value is the chosen row's position, kept as an int under the preference's own key. A pick is
 * written at once and closes the dialog, and Close leaves the stored value alone.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Lists the LED colours with the stored one checked; a pick is stored under the row's key, which
 * refreshes the summary and the notification.
 */
class LedColorClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The page whose activity hosts the dialog.
     */
    final PreferenceNotificationFragment fragment;

    LedColorClickListener(PreferenceNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // The preference is final so the inner click listener can reuse its key and shared
        // preferences.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(preference.getTitle())
                .setSingleChoiceItems(R.array.colors_notification, preference.getSharedPreferences().getInt(preference.getKey(), 0),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the row position, so the first colour is stored as 0,
                                // the second as 1, and so on. With no value stored, the default 0
                                // preselects the first row. apply writes without blocking the
                                // click.
                                preference.getSharedPreferences().edit().putInt(preference.getKey(), which).apply();
                                // Closes as soon as a row is picked, with no confirm step.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.close, null)
                .show();
        return true;
    }
}
