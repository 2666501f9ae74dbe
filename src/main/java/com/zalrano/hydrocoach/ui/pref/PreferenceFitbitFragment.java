/*
 * Shows the Fitbit connection settings, read from and written to the app's named preferences file.
 * On creation each listed preference gets a title and, for some, a summary, built from shared
 * format strings filled with the data type and the partner name; most also get a click listener
 * that is handed this fragment. While the fragment exists, every changed key is passed on to
 * AppSettings.handlePreferenceChange: the listener is registered in onCreate and removed in
 * onDestroy. Between onStart and onStop a FitbitAccessTokenReceiver listens for a local
 * access-token-required broadcast. A date range returned from a launched activity with request
 * code 42 starts a FitbitExportTask.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.util.DateFormatter;
import com.zalrano.hydrocoach.util.LogTags;

public class PreferenceFitbitFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = LogTags.makeLogTag(PreferenceFitbitFragment.class);

    /**
     * A new receiver is created on every onStart and unregistered in onStop, so only one is
     * registered at a time.
     */
    private BroadcastReceiver accessTokenReceiver;

    /**
     * Package-private, so other classes in this package can read and set these flags.
     */
    boolean pendingRequest = false;
    boolean authInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before addPreferencesFromResource, so the inflated preferences bind to the
        // app's named file and not the default one.
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.getPreferencesName(getActivity().getApplicationContext()));

        addPreferencesFromResource(R.xml.preference_fitbit);

        // The listener is registered on the same preferences object that onDestroy unregisters it
        // from, so the two calls must stay paired.
        AppSettings.getInstance(getActivity()).preferences.registerOnSharedPreferenceChangeListener(this);

        // Each key comes from resources; setupPreference does nothing for a key that is empty or
        // has no preference in the XML.
        setupPreference(getString(R.string.fitbit_read_water_intakes_pref_key));
        setupPreference(getString(R.string.fitbit_write_water_intakes_pref_key));
        setupPreference(getString(R.string.fitbit_import_past_water_intakes_pref_key));
        setupPreference(getString(R.string.fitbit_export_past_water_intakes_pref_key));
        setupPreference(getString(R.string.fitbit_use_latest_weight_pref_key));
        setupPreference(getString(R.string.fitbit_use_weight_for_daily_target_pref_key));
        setupPreference(getString(R.string.fitbit_show_save_weight_dialog_pref_key));
        setupPreference(getString(R.string.fitbit_auto_save_weight_pref_key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance(getActivity()).preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener sits on the whole preferences file, so keys from other screens arrive here
        // too, and all of them are forwarded.
        AppSettings.getInstance(getActivity()).handlePreferenceChange(key);
    }

    /**
     * Each if compares the key with one resource key, so a key that matches none is left
     * unchanged. Six of the eight keys get a click listener; the daily-target and auto-save keys
     * only get their text.
     */
    private void setupPreference(String key) {
        if (!TextUtils.isEmpty(key)){
            final Preference pref = findPreference(key);
            if (pref != null) {
                if (key.equals(getString(R.string.fitbit_read_water_intakes_pref_key))) {
                    // The format arguments are the data type first, then the partner name. The
                    // order differs between strings: at 82 the title takes the name first, but the
                    // summary takes the data type first.
                    pref.setTitle(getString(R.string.preference_connections_read_water_intakes_title, getString(R.string.partner_app_data_type_drinks), getString(R.string.partner_app_name_fitbit)));
                    pref.setOnPreferenceClickListener(new FitbitReadClickListener(this));
                }
                if (key.equals(getString(R.string.fitbit_write_water_intakes_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_write_water_intakes_title, getString(R.string.partner_app_data_type_drinks), getString(R.string.partner_app_name_fitbit)));
                    pref.setOnPreferenceClickListener(new FitbitWriteClickListener(this));
                }
                if (key.equals(getString(R.string.fitbit_import_past_water_intakes_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_import_past_data_title, getString(R.string.partner_app_data_type_drinks)));
                    pref.setOnPreferenceClickListener(new FitbitImportClickListener(this));
                }
                if (key.equals(getString(R.string.fitbit_export_past_water_intakes_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_export_past_data_title, getString(R.string.partner_app_data_type_drinks)));
                    pref.setOnPreferenceClickListener(new FitbitExportClickListener(this));
                }
                if (key.equals(getString(R.string.fitbit_use_latest_weight_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_use_partner_app_data_title, getString(R.string.partner_app_name_fitbit), getString(R.string.partner_app_data_type_weight)));
                    pref.setSummary(getString(R.string.preference_connections_use_partner_app_data_summary, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_fitbit)));
                    pref.setOnPreferenceClickListener(new FitbitUseLatestWeightClickListener(this));
                }
                if (key.equals(getString(R.string.fitbit_use_weight_for_daily_target_pref_key))) {
                    pref.setTitle(R.string.preference_connections_update_daily_target_title);
                    pref.setSummary(getString(R.string.preference_connections_update_daily_target_summary, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_fitbit)));
                }
                if (key.equals(getString(R.string.fitbit_show_save_weight_dialog_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_send_data_to_partner_app_title, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_fitbit)));
                    pref.setSummary(getString(R.string.preference_connections_send_data_to_partner_app_summary, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_fitbit)));
                    pref.setOnPreferenceClickListener(new FitbitSaveWeightDialogClickListener(this));
                }
                if (key.equals(getString(R.string.fitbit_auto_save_weight_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_auto_send_data_changes_title, getString(R.string.partner_app_data_type_weight)));
                    pref.setSummary(getString(R.string.preference_connections_auto_send_data_changes_summary, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_fitbit)));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // date range chosen for a past data transfer
        if (requestCode == 42 && resultCode == Activity.RESULT_OK && data != null) {
            // If an extra is missing, both dates fall back to 0 ms and the dialog mode falls back
            // to 2.
            long fromDateMs = data.getLongExtra("from_date", 0);
            long toDateMs = data.getLongExtra("to_date", 0);
            int dialogMode = data.getIntExtra("dialog_mode", 2);

            StringBuilder sb = new StringBuilder();
            sb.append("from: ");
            sb.append(DateFormatter.formatDate(fromDateMs, getActivity()));
            sb.append("\n");
            sb.append("to: ");
            sb.append(DateFormatter.formatDate(toDateMs, getActivity()));

            // The task receives one Object array in this order: activity, from date, to date,
            // mode. The longs and the int are boxed.
            Object[] params = {getActivity(), fromDateMs, toDateMs, dialogMode};
            new FitbitExportTask(this).execute(params);
        } else {
            // Any other request code, a cancelled result or null data goes to the default
            // handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only broadcasts sent through LocalBroadcastManager with exactly this action string reach
        // the receiver.
        final IntentFilter accessTokenRequiredFilter = new IntentFilter("com.zalrano.hydrocoach.BROADCAST_ACTION_FITBIT_ACCESS_TOKEN_REQUIRED");
        accessTokenReceiver = new FitbitAccessTokenReceiver(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(accessTokenReceiver, accessTokenRequiredFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The null check covers an onStop call that happens before any onStart has created a
        // receiver.
        if (accessTokenReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accessTokenReceiver);
        }
    }



}
