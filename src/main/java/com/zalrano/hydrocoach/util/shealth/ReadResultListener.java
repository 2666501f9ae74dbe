/*
 * Handles an asynchronous S Health read whose data no code consumes: it logs the status and item
 * count, then closes the result.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.util.Log;

import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

/**
 * The result of a read no caller waits for: logged and closed.
 */
class ReadResultListener implements HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> {

    final SHealthUtils utils;

    ReadResultListener(SHealthUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onResult(HealthDataResolver.ReadResult result) {
        Log.d(SHealthUtils.TAG, "S Health read: status " + result.getStatus() + ", " + result.getCount() + " items");
        // Nothing else holds this result, so it is closed here, after the log line has read its
        // status and count.
        result.close();
    }
}
