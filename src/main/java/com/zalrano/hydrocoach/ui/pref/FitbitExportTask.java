/*
 * Background task that runs a Fitbit import or export for a period, chosen by its fourth
 * parameter.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrano.hydrocoach.util.fitbit.FitbitSyncHelper;

/**
 * Moves the drinks of a period between the app and Fitbit off the main thread. Params: context,
 * start and end in ms, dialog mode (2 imports from Fitbit, any other exports to it).
 */
class FitbitExportTask extends AsyncTask<Object, Void, Void> {

    final PreferenceFitbitFragment fragment;

    FitbitExportTask(PreferenceFitbitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Params are cast by position, expecting a Context, two Longs and an Integer. Fewer
        // params, or a wrong type, throws on the background thread.
        Context context = (Context) params[0];
        long from = (Long) params[1];
        long to = (Long) params[2];
        // Only mode 2 imports. Mode 3 from the export picker, or any other value, exports.
        if ((Integer) params[3] == 2) {
            FitbitSyncHelper.importWaterLogs(context, from, to);
        } else {
            FitbitSyncHelper.exportWaterLogs(context, from, to);
        }
        return null;
    }
}
