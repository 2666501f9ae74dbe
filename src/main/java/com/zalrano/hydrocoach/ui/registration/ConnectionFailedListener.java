/*
 * Connection-failure callback of the fragment's Fit client. fitRequestPending prevents a second
 * resolution from starting while one is open.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A failed Google Fit connection asks the user to resolve it (result under request code 38); one
 * that can't be resolved unticks the box.
 */
class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    final RegisterProfileFragment fragment;

    ConnectionFailedListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Ignored while a resolution is under way. The flag is set before starting one, and this
        // code clears it only when the start fails.
        if (fragment.fitRequestPending) {
            return;
        }
        if (result.hasResolution()) {
            try {
                fragment.fitRequestPending = true;
                // Returns at once, because the outcome arrives later through the activity's result
                // handling under code 38.
                result.startResolutionForResult(fragment.getActivity(), 38);
                return;
            } catch (IntentSender.SendIntentException e) {
                fragment.fitRequestPending = false;
            }
        }
        // Reached when there is no resolution or when starting it failed.
        fragment.googleFitCheckBox.setChecked(false);
    }
}
