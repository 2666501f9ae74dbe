/*
 * Failure listener for the Google Fit page's client. A failure while authInProgress is set is
 * ignored. Otherwise a failure with a resolution raises the flag and starts it, and the page's
 * result handling takes over. A failure with no resolution, or one whose resolution can't be sent,
 * unticks the weight checkboxes.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.IntentSender;
import android.preference.CheckBoxPreference;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalrano.hydrocoach.R;

/**
 * A failed Google Fit connection asks the user to resolve it (result under request code 38); one
 * that can't be resolved unticks both weight options.
 */
class GoogleFitConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * The page that owns the authInProgress flag, the activity that starts the resolution, and the
     * two checkboxes.
     */
    final PreferenceGoogleFitFragment fragment;

    GoogleFitConnectionFailedListener(PreferenceGoogleFitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Ignores failures reported while a resolution is already running, so the user never gets
        // a second sign-in screen on top of the first.
        if (fragment.authInProgress) {
            return;
        }
        if (result.hasResolution()) {
            try {
                // Raised before starting, so a failure reported meanwhile hits the early return
                // above.
                fragment.authInProgress = true;
                result.startResolutionForResult(fragment.getActivity(), 38);
                // The boxes stay ticked, because the user may still resolve the failure.
                return;
            } catch (IntentSender.SendIntentException e) {
                // The resolution never started, so the flag is cleared and control falls through
                // to untick both boxes.
                fragment.authInProgress = false;
            }
        }
        ((CheckBoxPreference) fragment.findPreference(fragment.getString(R.string.google_fit_use_latest_weight_pref_key))).setChecked(false);
        ((CheckBoxPreference) fragment.findPreference(fragment.getString(R.string.google_fit_show_save_weight_dialog_pref_key))).setChecked(false);
    }
}
