/*
 * Runs when the by-date delete is confirmed and removes matching drink log rows through the
 * content resolver.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.provider.HydrocoachContract;

/**
 * Confirmed: deletes the drinks taken from fromDate to toDate, both included.
 */
class ConfirmDeleteByDateListener implements DialogInterface.OnClickListener {

    final PreferenceDeleteDataFragment fragment;
    /**
     * Compared against intake_date_time with both ends inclusive. If fromDate equals toDate, only
     * rows at exactly that value match; if fromDate is after toDate, nothing matches.
     */
    final long fromDate;
    final long toDate;

    ConfirmDeleteByDateListener(PreferenceDeleteDataFragment fragment, long fromDate, long toDate) {
        this.fragment = fragment;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The bounds are passed as string selection arguments, not concatenated into the
        // selection.
        fragment.getActivity().getContentResolver().delete(HydrocoachContract.DrinkLogs.CONTENT_URI,
                "intake_date_time>=? AND intake_date_time<=?", new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
    }
}
