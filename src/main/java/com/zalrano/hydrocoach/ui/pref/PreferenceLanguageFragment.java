/*
 * Shows the language settings from the app's named preferences file. It attaches click listeners,
 * each handed this fragment, for help translate, report translation error and thank translators.
 * Unlike the other preference screens, it does not forward changes to AppSettings. Each changed
 * key goes back through setupPreference, which only acts on those three listener keys. The host
 * activity is cast to PreferenceHost when the fragment is created.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.util.LogTags;

public class PreferenceLanguageFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = LogTags.makeLogTag(PreferenceLanguageFragment.class);

    /**
     * Set in onCreate by casting the activity, so the activity must implement PreferenceHost or a
     * ClassCastException is thrown. Package-private, so other classes in this package can reach
     * the host.
     */
    PreferenceHost host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        host = (PreferenceHost) getActivity();

        // Must run before addPreferencesFromResource, so the inflated preferences bind to the
        // app's named file.
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.getPreferencesName(getActivity().getApplicationContext()));

        addPreferencesFromResource(R.xml.preference_language);

        AppSettings.getInstance(getActivity()).preferences.registerOnSharedPreferenceChangeListener(this);

        setupPreference(getString(R.string.preference_profile_language_key));
        setupPreference(getString(R.string.preference_language_help_translate_key));
        setupPreference(getString(R.string.preference_language_report_translation_error_key));
        setupPreference(getString(R.string.preference_language_thank_to_translators_key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance(getActivity()).preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // For the three listener keys a changed value replaces the click listener with a new one;
        // any other key has no effect.
        setupPreference(key);
    }

    /**
     * The else-if chain gives each matching key exactly one listener. An empty key or a missing
     * preference is ignored.
     */
    private void setupPreference(String key) {
        if (!TextUtils.isEmpty(key)) {
            final Preference pref = findPreference(key);
            if (pref != null) {
                if (key.equals(getString(R.string.preference_language_help_translate_key))) {
                    pref.setOnPreferenceClickListener(new HelpTranslateClickListener(this));
                }
                else if (key.equals(getString(R.string.preference_language_report_translation_error_key))) {
                    pref.setOnPreferenceClickListener(new ReportTranslationErrorClickListener(this));
                }
                else if (key.equals(getString(R.string.preference_language_thank_to_translators_key))) {
                    pref.setOnPreferenceClickListener(new ThankTranslatorsClickListener(this));
                }
            }
        }
    }

}
