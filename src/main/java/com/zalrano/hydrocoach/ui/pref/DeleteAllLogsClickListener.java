/*
 * Shows a confirm dialog and, once confirmed, deletes from the drink log URI with no row filter;
 * no other URI is touched.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.DialogInterface;
import android.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.DialogUtils;

/**
 * After a confirmation, deletes all drinks of the account.
 */
class DeleteAllLogsClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceDeleteDataFragment fragment;

    DeleteAllLogsClickListener(PreferenceDeleteDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The delete runs only inside the confirm listener; if that listener is never called,
        // nothing is deleted.
        DialogUtils.showConfirm(fragment.getActivity(), fragment.getString(R.string.preference_delete_all_drink_logs_confirm_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getActivity is read when the confirmation arrives, not when the row was tapped.
                fragment.getActivity().getContentResolver().delete(HydrocoachContract.DrinkLogs.CONTENT_URI, null, null);
            }
        });
        return true;
    }
}
