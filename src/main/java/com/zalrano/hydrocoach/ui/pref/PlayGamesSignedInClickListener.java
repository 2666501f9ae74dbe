/*
 * Listener that confirms a Play Games sign-out and then passes request 47 with the sign-in extra
 * set to false to the profile page's onActivityResult. This is the same route the sign-in listener
 * takes with true.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.DialogUtils;

/**
 * Signed in to Play Games: after a confirmation, signs out (as the answer of request 47 does).
 */
class PlayGamesSignedInClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The page that shows the confirmation and receives the sign-out result.
     */
    final PreferenceProfileFragment fragment;

    PlayGamesSignedInClickListener(PreferenceProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Nothing is signed out until the dialog calls the listener below; the click returns
        // before that.
        DialogUtils.showConfirm(fragment.getActivity(), fragment.getString(R.string.preference_profile_play_games_sign_out_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // False in the extra tells the page's request-47 handling to sign out.
                fragment.onActivityResult(47, Activity.RESULT_OK,
                        new Intent().putExtra("com.zalrano.hydrocoach.extra.EXTRA_PLAY_GAMES_SIGN_IN", false));
            }
        });
        // True is returned while the dialog is still open.
        return true;
    }
}
