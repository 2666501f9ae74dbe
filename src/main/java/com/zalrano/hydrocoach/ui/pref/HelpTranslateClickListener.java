/*
 * Listener that opens the translation help page named by a string resource, through an ACTION_VIEW
 * intent that any app able to show the link may take.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.zalrano.hydrocoach.R;

/**
 * Opens the page where users help translate the app.
 */
class HelpTranslateClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The page that starts the view intent and resolves the string.
     */
    final PreferenceLanguageFragment fragment;

    HelpTranslateClickListener(PreferenceLanguageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The link comes from resources, so it follows the app's resource configuration rather
        // than being fixed in code.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.translation_help_url))));
        return true;
    }
}
