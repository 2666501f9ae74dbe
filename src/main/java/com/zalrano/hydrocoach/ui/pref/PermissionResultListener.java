/*
 * Listener for Samsung Health's answer to a permission request. If any requested permission was
 * refused and the page is still attached, it unticks the Samsung Health switch.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.preference.CheckBoxPreference;

import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.zalrano.hydrocoach.R;

/**
 * Samsung Health answered the permission request: a refusal unticks the Samsung Health switch.
 */
class PermissionResultListener implements HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> {

    /**
     * The page whose use-Samsung-Health checkbox is unticked on a refusal.
     */
    final PreferenceSHealthFragment fragment;

    PermissionResultListener(PreferenceSHealthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(HealthPermissionManager.PermissionResult result) {
        // A null activity means the page is detached, so getString and findPreference can't be
        // used. One false value is enough: for a map of {read: true, write: false}, the switch is
        // unticked.
        if (fragment.getActivity() == null || !result.getResultMap().containsValue(Boolean.FALSE)) {
            return;
        }
        CheckBoxPreference useSHealth = (CheckBoxPreference) fragment.findPreference(fragment.getString(R.string.use_shealth_pref_key));
        // The key may not be on the current screen, in which case nothing changes.
        if (useSHealth != null) {
            useSHealth.setChecked(false);
        }
    }
}
