/*
 * Opens an email chooser from the about page, with the address and subject taken from string
 * resources.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;

/**
 * Writes an email to the app's makers.
 */
class EmailClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    EmailClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // ACTION_SENDTO with a mailto Uri limits the candidates to email apps; the address is the
        // scheme-specific part.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", fragment.getString(R.string.about_email_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.feedback_email_subject));
        // If no app can handle it, startActivity throws ActivityNotFoundException and a short
        // toast is shown instead.
        try {
            fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.send_email_chooser_title)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }
}
