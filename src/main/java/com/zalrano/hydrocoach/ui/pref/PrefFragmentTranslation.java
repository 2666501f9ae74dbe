/*
 * Backs the translation settings screen, which is built from R.xml.pref_translation and has
 * PrefFragmentHelp as its parent in the navigation chain. It refreshes no summaries. Tapping one
 * of three keys either opens an external help-translate page, opens an error-report flow (both
 * through ThemeUtils with the current user from AppConfig), or pushes
 * PrefFragmentThanksToTranslator through prefNavigator. Any other key returns false.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.util.ThemeUtils;

import java.util.List;

public class PrefFragmentTranslation extends BasePrefPreferenceFragment {

    public static Fragment newInstance() {
        return PrefFragmentTranslation.newInstance(null, null);
    }

    /**
     * The optional sub-preference key and the animate flag are stored through putSubArguments, and
     * the no-argument factory passes null for both.
     */
    public static Fragment newInstance(@Nullable String openSubPref, Boolean animate) {
        BasePrefPreferenceFragment fragment = new PrefFragmentTranslation();
        fragment.putSubArguments(openSubPref, animate);
        return fragment;
    }

    @Override
    public int getXmlRes() {
        return R.xml.pref_translation;
    }

    @Override
    public List<Preference> getExtraPreferences() {
        return null;
    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentTranslation";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentHelp";
    }

    @Override
    public String getTitle() {
        return getString(R.string.preference_profile_translation_title);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void updatePreference(@NonNull String prefKey, @NonNull Preference preference) {
    }

    @Override
    public boolean onPreferenceSelected(@NonNull String prefKey, @NonNull Preference preference) {
        if (prefKey.equals(getString(R.string.preference_language_help_translate_key))) {
            ThemeUtils.openHelpTranslate(getActivity(), AppConfig.getInstance().getCurrentUser());
            return true;
        } else if (prefKey.equals(getString(R.string
                .preference_language_report_translation_error_key))) {
            ThemeUtils.openReportTranslationError(getActivity(), AppConfig.getInstance().getCurrentUser());
            return true;
        } else if (prefKey.equals(getString(R.string.preference_language_thank_to_translators_key))) {
            prefNavigator.openFragment(PrefFragmentThanksToTranslator.newInstance());
            return true;
        }

        return false;
    }
}
