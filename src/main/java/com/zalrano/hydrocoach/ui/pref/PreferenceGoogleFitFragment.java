/*
 * Shows the Google Fit weight settings from the app's named preferences file and gives each
 * preference a title and summary built from the partner name and data type. In onCreate it builds
 * a GoogleApiClient with the Plus and Fitness history APIs and the body-write scope; its
 * connection callbacks are handed this fragment. Every preference change goes to AppSettings. A
 * change to use-latest-weight or show-save-weight-dialog connects the client if either setting is
 * on. When the resolution activity returns under request code 38 with RESULT_OK, the client
 * connects; any other result code unchecks both of those checkboxes.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.util.LogTags;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.plus.Plus;

/**
 * Used as preference fragment for Google Fit integration
 */
public class PreferenceGoogleFitFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = LogTags.makeLogTag(PreferenceGoogleFitFragment.class);

    /**
     * Built once in onCreate. It is connected only from onSharedPreferenceChanged and
     * onActivityResult.
     */
    private GoogleApiClient apiClient;

    /**
     * Package-private, so other classes in this package can set it. The resolution result here
     * always clears it.
     */
    boolean authInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource, so the preferences bind to the app's named
        // file.
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.getPreferencesName(getActivity().getApplicationContext()));

        addPreferencesFromResource(R.xml.preference_google_fit);

        AppSettings.getInstance(getActivity()).preferences.registerOnSharedPreferenceChangeListener(this);

        setupPreference(getString(R.string.google_fit_use_latest_weight_pref_key));
        setupPreference(getString(R.string.google_fit_use_weight_for_daily_target_pref_key));
        setupPreference(getString(R.string.google_fit_show_save_weight_dialog_pref_key));
        setupPreference(getString(R.string.google_fit_auto_save_weight_pref_key));

        // Google Fit API
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addConnectionCallbacks(new GoogleFitConnectionCallbacks(this))
                .addOnConnectionFailedListener(new GoogleFitConnectionFailedListener(this))
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance(getActivity()).preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Forwarded for every key, before the Google Fit check below.
        AppSettings.getInstance(getActivity()).handlePreferenceChange(key);

        // Only the two weight keys can start a connection. The check is an OR: turning off
        // use-latest-weight while the save dialog stays on still calls connect.
        if (key.equals(getString(R.string.google_fit_use_latest_weight_pref_key))
                || key.equals(getString(R.string.google_fit_show_save_weight_dialog_pref_key))) {
            if (AppSettings.getInstance(getActivity()).googleFitUseLatestWeight()
                    || AppSettings.getInstance(getActivity()).googleFitShowSaveWeightDialog()) {

                // Guards against a change arriving while the client has not been built.
                if (apiClient != null) {
                    apiClient.connect();
                }
            }
        }
    }

    /**
     * All four keys get a title and summary. None gets a click listener, unlike the Fitbit screen.
     */
    private void setupPreference(String key) {
        if (!TextUtils.isEmpty(key)){
            final Preference pref = findPreference(key);
            if (pref != null) {
                if (key.equals(getString(R.string.google_fit_use_latest_weight_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_use_partner_app_data_title, getString(R.string.partner_app_name_google_fit), getString(R.string.partner_app_data_type_weight)));
                    pref.setSummary(getString(R.string.preference_connections_use_partner_app_data_summary, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_google_fit)));
                }
                if (key.equals(getString(R.string.google_fit_use_weight_for_daily_target_pref_key))) {
                    pref.setTitle(R.string.preference_connections_update_daily_target_title);
                    pref.setSummary(getString(R.string.preference_connections_update_daily_target_summary, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_google_fit)));
                }
                if (key.equals(getString(R.string.google_fit_show_save_weight_dialog_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_send_data_to_partner_app_title, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_google_fit)));
                    pref.setSummary(getString(R.string.preference_connections_send_data_to_partner_app_summary, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_google_fit)));
                }
                if (key.equals(getString(R.string.google_fit_auto_save_weight_pref_key))) {
                    pref.setTitle(getString(R.string.preference_connections_auto_send_data_changes_title, getString(R.string.partner_app_data_type_weight)));
                    pref.setSummary(getString(R.string.preference_connections_auto_send_data_changes_summary, getString(R.string.partner_app_data_type_weight), getString(R.string.partner_app_name_google_fit)));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the connection resolution
        if (requestCode == 38) {
            // Cleared for every result of request 38, whether OK or not.
            authInProgress = false;
            // On any other result code, both weight checkboxes are unchecked; setChecked persists
            // the value, which fires onSharedPreferenceChanged for each key that changed.
            if (resultCode == Activity.RESULT_OK) {
                // Skips connect when the client is already connecting or connected, so repeated
                // results do not start a second attempt.
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            } else {
                ((CheckBoxPreference) findPreference(getString(R.string.google_fit_use_latest_weight_pref_key))).setChecked(false);
                ((CheckBoxPreference) findPreference(getString(R.string.google_fit_show_save_weight_dialog_pref_key))).setChecked(false);
            }
        }

    }

}
