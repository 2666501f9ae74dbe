/*
 * Shows the partner health-app connection screen from R.xml.preference_shealth in the shared
 * preferences file. It builds each entry's title and summary from templates filled with the
 * partner app name and data type strings, and attaches click listeners to the entries that act on
 * a tap. The on/off entry is enabled only when SHealthUtils reports the partner app ready for this
 * activity. Otherwise its summary shows the installed version, that the app isn't installed, or
 * that it isn't available. Every preference change is forwarded to AppSettings.notifyChanged while
 * the fragment exists between onCreate and onDestroy.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.shealth.SHealthUtils;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

public class PreferenceSHealthFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = LogTags.forClass(PreferenceSHealthFragment.class);

    /**
     * One listener instance per fragment, created with a reference back to this fragment.
     */
    final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> permissionListener
            = new PermissionResultListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before inflation so the entries bind to the file named by PrefsFileNames rather than
        // the default preferences file.
        getPreferenceManager().setSharedPreferencesName(
                PrefsFileNames.getFileName(getActivity().getApplicationContext()));
        addPreferencesFromResource(R.xml.preference_shealth);

        AppSettings appSettings = AppSettings.from(getActivity());
        // Unregistered in onDestroy; removing one without the other would leave a listener
        // pointing at a destroyed fragment.
        appSettings.prefs.registerOnSharedPreferenceChangeListener(this);

        // Each call configures one entry by key, so the order of these calls doesn't change the
        // result and a key whose entry isn't in the XML is skipped.
        updateShealthPreference(getString(R.string.use_shealth_pref_key));
        updateShealthPreference(getString(R.string.preference_shealth_force_sync_key));
        updateShealthPreference(getString(R.string.shealth_read_water_intakes_pref_key));
        updateShealthPreference(getString(R.string.shealth_write_water_intakes_pref_key));
        updateShealthPreference(getString(R.string.shealth_use_latest_weight_pref_key));
        updateShealthPreference(getString(R.string.shealth_use_weight_for_daily_target_pref_key));
        updateShealthPreference(getString(R.string.shealth_show_save_weight_dialog_pref_key));
        updateShealthPreference(getString(R.string.shealth_auto_save_weight_pref_key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings appSettings = AppSettings.from(getActivity());
        appSettings.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // No filtering here: every changed key, including keys that belong to other screens,
        // reaches notifyChanged.
        AppSettings.from(getActivity()).notifyChanged(key);
    }

    /**
     * Empty keys and keys with no entry on this screen are ignored. The branches are separate if
     * statements, so a key is compared against all of them, and each branch sets title, summary
     * and listener only for its own key. The weight-for-daily-target and auto-save entries get
     * text but no click listener.
     */
    private void updateShealthPreference(String key) {
        if (!TextUtils.isEmpty(key)) {
            Preference p = findPreference(key);
            if (p != null) {
                if (key.equals(getString(R.string.use_shealth_pref_key))) {
                    // The activity-based check decides whether the entry can be used; if it fails,
                    // the no-argument check picks which reason to show in the summary.
                    if (SHealthUtils.isSHealthReady(getActivity())) {
                        p.setEnabled(true);
                        p.setTitle(R.string.preference_connections_use_shealth_title);
                        // Clears any reason text left from an earlier unavailable state.
                        p.setSummary("");
                        p.setOnPreferenceClickListener(new UseSHealthClickListener(this));
                    } else {
                        p.setEnabled(false);
                        // When this check passes but the activity-based one failed, the summary
                        // shows why: the installed version number, or the not-installed text if
                        // the package lookup fails.
                        if (SHealthUtils.isSHealthReady()) {
                            try {
                                PackageManager manager = getActivity().getPackageManager();
                                // Flags 0 request only the basic PackageInfo, which is enough to
                                // read versionName for the summary template.
                                PackageInfo info = manager.getPackageInfo(
                                        "com.sec.android.app.shealth", 0);
                                String shealthVersion = info.versionName;
                                p.setSummary(String.format(getString(
                                        R.string.preference_connections_use_shealth_old_version_summary),
                                        shealthVersion));
                            } catch (PackageManager.NameNotFoundException e) {
                                p.setSummary(getString(R.string.preference_connections_use_shealth_not_installed_summary));
                            }
                        } else {
                            p.setSummary(R.string.preference_connections_use_shealth_not_available_summary);
                        }
                    }
                }
                if (key.equals(getString(R.string.shealth_write_water_intakes_pref_key))) {
                    // The template takes the data type first and the partner app name second, the
                    // same order as the read entry below.
                    p.setTitle(getString(R.string.preference_connections_write_water_intakes_title,
                            getString(R.string.partner_app_data_type_drinks),
                            getString(R.string.partner_app_name_shealth)));
                    p.setOnPreferenceClickListener(new WriteWaterIntakesClickListener(this));
                }
                if (key.equals(getString(R.string.shealth_read_water_intakes_pref_key))) {
                    p.setTitle(getString(R.string.preference_connections_read_water_intakes_title,
                            getString(R.string.partner_app_data_type_drinks),
                            getString(R.string.partner_app_name_shealth)));
                    p.setOnPreferenceClickListener(new ReadWaterIntakesClickListener(this));
                }
                if (key.equals(getString(R.string.shealth_use_latest_weight_pref_key))) {
                    // Unlike the other templates, this title receives the app name before the data
                    // type, while its summary below takes them the other way round.
                    p.setTitle(getString(R.string.preference_connections_use_partner_app_data_title,
                            getString(R.string.partner_app_name_shealth),
                            getString(R.string.partner_app_data_type_weight)));
                    p.setSummary(getString(R.string.preference_connections_use_partner_app_data_summary,
                            getString(R.string.partner_app_data_type_weight),
                            getString(R.string.partner_app_name_shealth)));

                    p.setOnPreferenceClickListener(new UseLatestWeightClickListener(this));
                }
                if (key.equals(getString(R.string.shealth_use_weight_for_daily_target_pref_key))) {
                    p.setTitle(R.string.preference_connections_update_daily_target_title);
                    p.setSummary(getString(R.string.preference_connections_update_daily_target_summary,
                            getString(R.string.partner_app_data_type_weight),
                            getString(R.string.partner_app_name_shealth)));
                }
                if (key.equals(getString(R.string.shealth_show_save_weight_dialog_pref_key))) {
                    p.setTitle(getString(R.string.preference_connections_send_data_to_partner_app_title,
                            getString(R.string.partner_app_data_type_weight),
                            getString(R.string.partner_app_name_shealth)));
                    p.setSummary(getString(R.string.preference_connections_send_data_to_partner_app_summary,
                            getString(R.string.partner_app_data_type_weight),
                            getString(R.string.partner_app_name_shealth)));
                    p.setOnPreferenceClickListener(new SaveWeightDialogClickListener(this));
                }
                if (key.equals(getString(R.string.shealth_auto_save_weight_pref_key))) {
                    // Only the data type fills this title; the app name appears in the summary
                    // alone.
                    p.setTitle(getString(
                            R.string.preference_connections_auto_send_data_changes_title,
                            getString(R.string.partner_app_data_type_weight)));
                    p.setSummary(getString(
                            R.string.preference_connections_auto_send_data_changes_summary,
                            getString(R.string.partner_app_data_type_weight),
                            getString(R.string.partner_app_name_shealth)));
                }
                if (key.equals(getString(R.string.preference_shealth_force_sync_key))) {
                    // The force sync entry keeps its XML title and summary and only gains a click
                    // listener.
                    p.setOnPreferenceClickListener(new ForceSyncClickListener(this));
                }
            }
        }
    }
}
