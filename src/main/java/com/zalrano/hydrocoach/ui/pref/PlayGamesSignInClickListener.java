/*
 * Listener that signs in to Play Games without starting any activity: it calls the profile page's
 * onActivityResult directly, so the page's request-47 handling does the work.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

/**
 * Signs in to Play Games: the page takes the choice as it takes the answer of request 47.
 */
class PlayGamesSignInClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The page whose onActivityResult receives the made-up result.
     */
    final PreferenceProfileFragment fragment;

    PlayGamesSignInClickListener(PreferenceProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The extra set to true chooses sign-in; the page can't tell this apart from a real
        // answer.
        fragment.onActivityResult(47, Activity.RESULT_OK,
                new Intent().putExtra("com.zalrano.hydrocoach.extra.EXTRA_PLAY_GAMES_SIGN_IN", true));
        return true;
    }
}
