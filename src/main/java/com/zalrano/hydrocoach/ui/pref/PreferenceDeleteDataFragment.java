/*
 * Shows the delete-data settings, attaching one click listener per delete option. A date-range
 * result with request code 42 is turned into a confirmation dialog that shows how many drinks fall
 * in the range, and the dialog's listener receives the range to delete. A GoogleApiClient for the
 * Plus API with the profile scope is built in onCreate, connected in onStart and disconnected in
 * onStop.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.DialogUtils;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.reminder.DrinkReminderUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

public class PreferenceDeleteDataFragment extends PreferenceFragment implements ConnectionCallbacks, OnConnectionFailedListener {
    public static final String TAG = LogTags.tagFor(PreferenceDeleteDataFragment.class);
    private PreferenceHost host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the activity does not implement PreferenceHost.
        host = (PreferenceHost) getActivity();
        // This fragment is both the connection callback and the failure listener; both callbacks
        // have empty bodies.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .build();

        // The file name must be set before the XML is added so the preferences use the shared
        // file.
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.sharedPrefsName(getActivity().getApplicationContext()));
        addPreferencesFromResource(R.xml.preference_delete_data);

        // Each key bound here must exist in the inflated XML, because bindPreferenceClick uses
        // findPreference's result without a null check.
        bindPreferenceClick(getString(R.string.preference_delete_all_data_key));
        bindPreferenceClick(getString(R.string.preference_delete_all_drink_logs_key));
        bindPreferenceClick(getString(R.string.preference_delete_drink_logs_by_date_key));

        new ApiClientListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keys are matched in turn and only the first match gets a listener; an empty key is ignored.
     */
    private void bindPreferenceClick(String prefKey) {
        if (!TextUtils.isEmpty(prefKey)) {
            if (prefKey.equals(getString(R.string.preference_delete_all_data_key))) {
                findPreference(prefKey).setOnPreferenceClickListener(new DeleteAllDataClickListener(this));
            } else if (prefKey.equals(getString(R.string.preference_delete_all_drink_logs_key))) {
                findPreference(prefKey).setOnPreferenceClickListener(new DeleteAllLogsClickListener(this));
            } else if (prefKey.equals(getString(R.string.preference_delete_drink_logs_by_date_key))) {
                findPreference(prefKey).setOnPreferenceClickListener(new DeleteLogsByDateClickListener(this));
            } else if (prefKey.equals(getString(R.string.preference_profile_logout_key))) {
                findPreference(prefKey).setOnPreferenceClickListener(new LogoutClickListener(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold; any other result is passed on to super.
        boolean isOk = requestCode == 42 && resultCode == Activity.RESULT_OK && data != null;
        if (isOk) {
            // Missing extras default to 0, which would give an epoch-based range.
            long fromDate = data.getLongExtra("from_date", 0);
            long toDate = data.getLongExtra("to_date", 0);


            String info = "from: " + DateFormatter.format(fromDate, getActivity()) + "\nto: " + DateFormatter.format(toDate, getActivity());

            // The count covers the range from fromDate to toDate.
            int entriesCount = DrinkReminderUtils.countDrinks(getActivity(), fromDate, toDate);
            // The format arguments are the count, then the start date, then the end date, and must
            // match the order of the placeholders in the string resource.
            String message = String.format(getString(R.string.dialog_delete_drink_logs_by_date_message)
                    , entriesCount
                    , DateFormatter.formatDate(getActivity(), fromDate, false)
                    , DateFormatter.formatDate(getActivity(), toDate, false));

            // The confirm listener holds the range so the delete runs only after the user agrees.
            DialogUtils.showConfirm(getActivity(), message, new ConfirmDeleteByDateListener(this, fromDate, toDate));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    GoogleApiClient apiClient;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    @Override
    public void onStart() {
        super.onStart();
        // The null check keeps connect safe if onCreate did not build the client.
        if (apiClient != null) {
            apiClient.connect();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Disconnecting in onStop pairs with the connect in onStart.
        if (apiClient != null) {
            apiClient.disconnect();
        }

    }


}
