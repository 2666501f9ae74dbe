/*
 * Logs at debug level whether an S Health permission request came back fully granted.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.util.Log;

import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

/**
 * The answer to a permission request no screen waits for: only logged.
 */
class PermissionResultListener implements HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> {

    final SHealthUtils utils;

    PermissionResultListener(SHealthUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onResult(HealthPermissionManager.PermissionResult result) {
        // The result map holds one Boolean per requested permission; a single false entry makes
        // the logged value false, and an empty map logs true.
        Log.d(SHealthUtils.TAG, "S Health permissions granted: " + !result.getResultMap().containsValue(Boolean.FALSE));
    }
}
