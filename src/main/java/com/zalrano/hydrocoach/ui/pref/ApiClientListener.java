/*
 * Logs failed connections of the delete data page's Google client. The constructor registers the
 * listener, so fragment.apiClient must already be set when the listener is created.
 */
package com.zalrano.hydrocoach.ui.pref;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalrano.hydrocoach.util.LogUtils;

/**
 * Registers itself on the delete data page's Google client and logs why a connection failed.
 */
class ApiClientListener implements GoogleApiClient.OnConnectionFailedListener {

    final PreferenceDeleteDataFragment fragment;

    ApiClientListener(PreferenceDeleteDataFragment fragment) {
        this.fragment = fragment;
        fragment.apiClient.registerConnectionFailedListener(this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Only the error code is logged, under the page's TAG; nothing is retried or shown to the
        // user.
        LogUtils.LOGD(PreferenceDeleteDataFragment.TAG, "connection failed: " + result.getErrorCode());
    }
}
