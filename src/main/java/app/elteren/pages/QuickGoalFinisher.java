/*
 * Waits for the first auth state callback. With a signed-in user it watches the newest child of
 * that user's "trgt" node through a RealtimeListener of kind 9; with no user it logs the failure
 * and clears the fragment's goalSubmitted flag.
 */
package app.elteren.pages;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.diary.RealtimeListener;
import logging.ErrorLogger;

public final class QuickGoalFinisher implements FirebaseAuth.AuthStateListener {
    public final ElteRenFinishFragment owner;
    public final Long goalTimestamp;
    public final int goalUnit;

    public QuickGoalFinisher(ElteRenFinishFragment finishFragment, Long goalTimeStamp, int unit) {
        owner = finishFragment;
        goalTimestamp = goalTimeStamp;
        goalUnit = unit;
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        // Unregistering first makes this run for only the first auth callback it receives.
        firebaseAuth.removeAuthStateListener(this);
        FirebaseUser user = firebaseAuth.getCurrentUser();
        final ElteRenFinishFragment outer0 = owner;
        if (user != null) {
            outer0.pendingCallback = new RealtimeListener(9, this, firebaseAuth);
            // orderByKey with limitToLast(1) narrows the result to the child with the greatest
            // key.
            outer0.pendingTask = UserAndUiHelpers.userRef(user).child("trgt")
                    .orderByKey()
                    .limitToLast(1);
            // addValueEventListener stays registered after the first result, so the query and
            // callback are kept on the fragment.
            outer0.pendingTask.addValueEventListener(outer0.pendingCallback);
        } else {
            ErrorLogger.logException(new RuntimeException("failed to get user in finishing quick-goal"));
            outer0.goalSubmitted = false;
        }
    }
}
