/*
 * Starts one of the intro screen's two sign-in paths. Kind 0 shows progress and signs in
 * anonymously, passing the result to an IntroHandler of kind 1. Any other kind logs an analytics
 * event and launches the sign-in intent through the activity's result launcher.
 */
package app.elteren.pages;

import android.content.Intent;
import android.view.View;

import app.analytics.AnalyticsHelper;
import app.clicks.BaseClickListener;

import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public final class IntroClickListener extends BaseClickListener {
    // Handles the intro buttons; kind selects the button
    public final int kind;
    public final IntroActivity activity;

    public IntroClickListener(IntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onViewClick(View v) {
        final IntroActivity act = this.activity;
        switch(kind) {
            case 0:
                int value = IntroActivity.defaultValue;
                act.showProgress();

                // The database goes online before the user signs in.
                FirebaseDatabase.getInstance().goOnline();

                // Registering with the activity makes the task drop the callback once the activity
                // stops, so a late result does not reach a stopped screen.
                FirebaseAuth
                        .getInstance()
                        .signInAnonymously()
                        .addOnCompleteListener(act, new IntroHandler(act, 1));
                return;
            default:
                AnalyticsHelper helper = AnalyticsHelper.initInstance(v.getContext());
                helper.logEvent(null, "intro_log_in_pressed");
                Intent signInIntent = IntroActivity.createSignInIntent(v.getContext());
                act.signInLauncher.launch(signInIntent);
                return;
        }
    }
}
