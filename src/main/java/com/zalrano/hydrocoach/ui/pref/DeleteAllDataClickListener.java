/*
 * Shows a confirm dialog from the delete data page; deleting happens only when that dialog's
 * listener runs.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.DialogInterface;
import android.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.provider.DrinkContract;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.DialogUtils;

/**
 * After a confirmation, deletes all drinks and all daily targets of the account.
 */
class DeleteAllDataClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceDeleteDataFragment fragment;

    DeleteAllDataClickListener(PreferenceDeleteDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Nothing is deleted by the tap itself; the anonymous listener does the work only when
        // DialogUtils calls it.
        DialogUtils.showConfirm(fragment.getActivity(), fragment.getString(R.string.preference_delete_all_data_confirm_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Null selection and arguments pass no row filter to the provider. The drink log
                // rows go first, then the rows under DrinkContract.
                fragment.getActivity().getContentResolver().delete(HydrocoachContract.DrinkLogs.CONTENT_URI, null, null);
                fragment.getActivity().getContentResolver().delete(DrinkContract.CONTENT_URI, null, null);
            }
        });
        return true;
    }
}
