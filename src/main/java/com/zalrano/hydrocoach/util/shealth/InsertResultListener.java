/*
 * Receives the callback of an asynchronous S Health insert and writes its status and item count to
 * the debug log under SHealthUtils' tag; nothing else acts on the result.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.util.Log;

import com.samsung.android.sdk.healthdata.HealthResultHolder;

/**
 * The result of insertWaterIntakeAsync: only logged.
 */
class InsertResultListener implements HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> {

    final SHealthUtils utils;

    InsertResultListener(SHealthUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onResult(HealthResultHolder.BaseResult result) {
        Log.d(SHealthUtils.TAG, "S Health insert: status " + result.getStatus() + ", " + result.getCount() + " items");
    }
}
