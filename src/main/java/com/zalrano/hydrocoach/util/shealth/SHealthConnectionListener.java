/*
 * Keeps SHealthUtils' connection flags in step with the S Health data store's callbacks. Every
 * callback clears mIsConnecting, and only onConnected sets mIsConnected and then registers the
 * water intake observer.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.util.Log;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;

/**
 * The S Health store's connection: once connected the water intakes are observed; a failed or
 * lost connection leaves SHealthUtils unconnected, so the next getInstance connects again.
 */
class SHealthConnectionListener implements HealthDataStore.ConnectionListener {

    final SHealthUtils utils;

    SHealthConnectionListener(SHealthUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onConnected() {
        // Both flags are set before addWaterIntakeObserver runs, so the utilities already count as
        // connected while the observer is being added.
        utils.mIsConnected = true;
        utils.mIsConnecting = false;
        utils.addWaterIntakeObserver();
    }

    @Override
    public void onConnectionFailed(HealthConnectionErrorResult error) {
        utils.mIsConnected = false;
        utils.mIsConnecting = false;
        // The error code is only logged; no new connection attempt is started from here.
        Log.d(SHealthUtils.TAG, "S Health connection failed: " + error.getErrorCode());
    }

    @Override
    public void onDisconnected() {
        utils.mIsConnected = false;
        utils.mIsConnecting = false;
    }
}
