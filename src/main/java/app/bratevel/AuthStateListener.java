/*
 * Reacts to Firebase sign-in changes by storing the current user in the shared SyncState and
 * restarting the sync from the profile read. Each change first cancels the manager's listeners. If
 * the manager is not stopped, a signed-out user leads to release(). A signed-in user gets a
 * one-time read of the "prf" child under the reference userRef returns for that user, and
 * SyncStepHandler kind 4 handles the result.
 */
package app.bratevel;

import com.google.firebase.auth.FirebaseAuth;

public final class AuthStateListener implements FirebaseAuth.AuthStateListener {


    public final SyncManager syncManager;


    public AuthStateListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }



    @Override
    public final void onAuthStateChanged(FirebaseAuth auth) {
        this.syncManager.syncState.user = auth.getCurrentUser();
        this.syncManager.cancelListeners();
        if (!this.syncManager.stopped) {
            if (this.syncManager.syncState.user == null) {
                this.syncManager.release();
            } else {
                this.syncManager.cancelListeners();
                if (!this.syncManager.stopped) {
                    SyncManager syncManager = this.syncManager;
                    syncManager.connectionTask = com.bumptech.glide.UserAndUiHelpers.userRef(
                            syncManager.syncState.user).child("prf");

                    SyncManager syncManager2 = this.syncManager;
                    syncManager2.connectionListener = new SyncStepHandler(syncManager2,4);

                    SyncManager syncManager3 = this.syncManager;

                    syncManager3.connectionTask.addListenerForSingleValueEvent(syncManager3.connectionListener);
                }
            }
        }
    }
}
