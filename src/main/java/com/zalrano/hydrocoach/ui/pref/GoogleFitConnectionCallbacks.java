/*
 * Connection callbacks for the Google Fit page. A successful connection clears the page's
 * authInProgress flag, so the failure listener handles later failures again.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google Fit is connected: a pending resolution is over.
 */
class GoogleFitConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    final PreferenceGoogleFitFragment fragment;

    GoogleFitConnectionCallbacks(PreferenceGoogleFitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // While this flag is set, the failure listener ignores every failure, so clearing it
        // re-enables failure handling.
        fragment.authInProgress = false;
    }

    /**
     * A suspension leaves authInProgress as it is.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }
}
