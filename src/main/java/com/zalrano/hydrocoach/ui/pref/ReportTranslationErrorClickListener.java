/*
 * Listener that builds a mailto intent to the about email address, with the translation-error
 * subject, and shows it in a chooser. A device with no app to take it gets a short toast instead
 * of a crash.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;

/**
 * Lets the user report a translation error by email.
 */
class ReportTranslationErrorClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The page that starts the chooser and shows the toast.
     */
    final PreferenceLanguageFragment fragment;

    ReportTranslationErrorClickListener(PreferenceLanguageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Built with Uri.fromParts, so the address from resources needs no escaping. ACTION_SENDTO
        // limits the choice to apps that take mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", fragment.getString(R.string.about_email_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.translation_error_email_subject));
        try {
            // The chooser carries its own title; choosing nothing simply returns.
            fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.send_email_chooser_title)));
        } catch (ActivityNotFoundException e) {
            // Caught here so a device with no email app sees a message and the page stays open.
            Toast.makeText(fragment.getActivity(), R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
