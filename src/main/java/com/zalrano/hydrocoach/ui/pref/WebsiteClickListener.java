/*
 * Starts a view intent for the website address held as a string resource, launched from the about
 * fragment.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalrano.hydrocoach.R;

/**
 * Opens the app's website.
 */
class WebsiteClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    WebsiteClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment starts the activity, so it must be attached when the click arrives.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.about_website_url))));
    }
}
