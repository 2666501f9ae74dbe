/*
 * Shows the list of partner-app connections and attaches a dedicated click listener to each of
 * four preferences, looked up by keys from string resources. The host activity is cast to
 * PreferenceHost during creation, so the fragment only works inside an activity implementing that
 * interface.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.util.LogTags;

public class PreferenceConnectionsFragment extends PreferenceFragment {
    public static final String TAG = LogTags.tagFor(PreferenceConnectionsFragment.class);
    PreferenceHost host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences file name must be set before the XML is added, so the inflated
        // preferences read and write that shared file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.sharedPrefsName(getActivity().getApplicationContext()));
        addPreferencesFromResource(R.xml.preference_connections);

        // The cast throws ClassCastException if the activity does not implement PreferenceHost.
        host = (PreferenceHost) getActivity();
        bindPreferenceClick(getString(R.string.preference_connections_shealth_key));
        bindPreferenceClick(getString(R.string.preference_connections_google_fit_key));
        bindPreferenceClick(getString(R.string.preference_connections_fitbit_key));
        bindPreferenceClick(getString(R.string.preference_connections_dark_sky_key));

    }

    /**
     * Empty keys and keys with no matching preference are skipped. The key is compared against
     * each of the four resource keys in turn, so a key gets at most one listener, and a key
     * matching none gets nothing.
     */
    private void bindPreferenceClick(String prefKey) {
        if (!TextUtils.isEmpty(prefKey)) {
            Preference preference = findPreference(prefKey);
            if (preference != null) {
                if (prefKey.equals(getString(R.string.preference_connections_shealth_key))) {
                    preference.setOnPreferenceClickListener(new ShealthClickListener(this));
                }
                if (prefKey.equals(getString(R.string.preference_connections_google_fit_key))) {
                    preference.setOnPreferenceClickListener(new GoogleFitClickListener(this));
                }
                if (prefKey.equals(getString(R.string.preference_connections_fitbit_key))) {
                    preference.setOnPreferenceClickListener(new FitbitClickListener(this));
                }
                if (prefKey.equals(getString(R.string.preference_connections_dark_sky_key))
                        ) {
                    preference.setOnPreferenceClickListener(new DarkSkyClickListener(this));
                }
            }
        }
    }
}
