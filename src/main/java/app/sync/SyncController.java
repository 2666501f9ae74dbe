/*
 * Runs the first-use pull of a user's database node, optionally after a sign-in with a stored
 * credential, and delivers the snapshot to a SyncCallback bound to the initial sync screen.
 * start() bumps the run counter and then either chains sign-in and pull or pulls directly. Each
 * asynchronous answer carries the run number it was started with. isCurrent checks every answer
 * against that number and the stopped and cancelled flags, so only the newest run of a live
 * controller reaches the screen, which is reached through the Dispatcher2 delegate.
 */
package app.sync;

import com.bumptech.glide.UserAndUiHelpers;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;

import app.elteren.pages.SyncCallback;
import logging.ErrorLogger;
import reminder2.Dispatcher2;

/**
 * The initial data sync of ui.firstuse.InitialSyncActivity: pulls the signed-in account's node
 * users/&lt;uid&gt; once and hands it to the screen's handler (SyncCallback kind 1), which marks the
 * sync done and opens the main screen (targets stored) or the quick goal (none).
 * <p>
 * With an upgrade target (the credential of an account that an anonymous user could not be linked
 * to), the controller first signs in to that account, so its data is the one pulled.
 * <p>
 * stopped is set while the screen is stopped and cancelled after a failed sign-in: an answer that
 * arrives then is dropped, and start() runs the sync again (the screen does that on its next
 * start or retry).
 */
public final class SyncController {
    /**
     * Not final: it is replaced by the account from the upgrade sign-in, so later pulls read that
     * account's node.
     */
    public FirebaseUser user;
    public final AuthCredential upgradeTarget;
    /** Holds the screen (delegate) the result goes to. */
    public final Dispatcher2 callback;
    public boolean stopped = false;
    public boolean cancelled = false;
    /** The upgrade target's account is signed in. */
    public boolean upgraded = false;
    /** Counts the runs, so an answer of an older run is dropped. */
    public int run = 0;

    public SyncController(FirebaseUser user, AuthCredential upgradeTarget, Dispatcher2 callback) {
        this.user = user;
        this.upgradeTarget = upgradeTarget;
        this.callback = callback;
    }

    public void start() {
        // Capturing the new value lets answers of an earlier start() be told apart: once run moves
        // on, their captured number no longer matches.
        final int current = ++this.run;
        // The sign-in happens at most once; after a success, upgraded stays true and later runs go
        // straight to the pull.
        if (this.upgradeTarget != null && !this.upgraded) {
            FirebaseAuth.getInstance().signInWithCredential(this.upgradeTarget)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            // Checked before anything else, so a stale or stopped run neither logs
                            // nor touches the screen.
                            if (!isCurrent(current)) {
                                return;
                            }
                            // A failed task, a missing result and a result without a user are all
                            // treated as one failed sign-in.
                            if (!task.isSuccessful() || task.getResult() == null || task.getResult().getUser() == null) {
                                Exception e = task.getException();
                                ErrorLogger.log("InitialSyncActivity - error - sign in to the upgrade target");
                                if (e != null) {
                                    ErrorLogger.logException(e);
                                }
                                // The screen offers a retry, which starts the controller again.
                                cancelled = true;
                                screen().setLoadingState(true);
                                return;
                            }
                            // The account is stored on the controller and on the screen before the
                            // pull, because pull reads this.user to choose the node.
                            user = task.getResult().getUser();
                            upgraded = true;
                            screen().currentUser = user;
                            pull(current);
                        }
                    });
            return;
        }
        pull(current);
    }

    private void pull(final int current) {
        // A fresh kind-1 handler is made for each pull, bound to the screen the delegate holds at
        // this moment.
        final SyncCallback handler = new SyncCallback(screen(), 1);
        // A single-value read: the listener fires once and is not kept attached to the node.
        UserAndUiHelpers.userRef(this.user).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The data path and the cancellation path are filtered the same way, so a late
                // answer of either kind is dropped silently.
                if (isCurrent(current)) {
                    handler.onDataChange(snapshot);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (isCurrent(current)) {
                    handler.onCancelled(error);
                }
            }
        });
    }

    private boolean isCurrent(int current) {
        return current == this.run && !this.stopped && !this.cancelled;
    }

    private InitialSyncActivity screen() {
        return (InitialSyncActivity) this.callback.delegate;
    }
}
