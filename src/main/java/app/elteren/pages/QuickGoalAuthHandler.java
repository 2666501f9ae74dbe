/*
 * Continues the quick goal save once Firebase reports the auth state, removing itself at the first
 * callback so it acts once. With no user, it logs, shows an error toast, re-enables the buttons
 * and clears saving so the user can try again.
 */
package app.elteren.pages;

import android.widget.Toast;

import app.diary.RealtimeListener;
import logging.ErrorLogger;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public final class QuickGoalAuthHandler implements FirebaseAuth.AuthStateListener {

    public final QuickGoalActivity activity;
    public final long goalTimestamp;

    public QuickGoalAuthHandler(QuickGoalActivity act, long goal) {
        this.activity = act;
        this.goalTimestamp = goal;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth auth) {
        auth.removeAuthStateListener(this);

        FirebaseUser user = auth.getCurrentUser();
        final QuickGoalActivity act = this.activity;

        if(user == null) {
            ErrorLogger.logException(new RuntimeException("failed to get user in finishing quick-goal"));
            final int value = QuickGoalActivity.defaultValue;
            Toast.makeText(act, R.string.msg_purchase_error, Toast.LENGTH_LONG).show();
            QuickGoalActivity.enableAllButtons(act);

            act.saving = false;
            return;
        }

        // load the user's target from the database
        act.pendingCallback = new RealtimeListener(10, this, auth);
        // orderByKey with limitToLast(1) narrows the query to the single entry with the greatest
        // key under trgt. Both the query and its listener are kept on the activity.
        act.calcHelper = com.bumptech.glide.UserAndUiHelpers
                .userRef(user)
                .child("trgt")
                .orderByKey()
                .limitToLast(1);

        act.calcHelper.addValueEventListener(act.pendingCallback);
    }
}
