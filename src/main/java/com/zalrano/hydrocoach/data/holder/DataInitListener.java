/*
 * Callbacks a service implements to learn whether the data holder's load succeeded or failed,
 * which node changed, and when the signed-in user switched.
 */
package com.zalrano.hydrocoach.data.holder;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/**
 * A service of the first Firebase version waiting on the signed-in user's data
 * (AppConfig.addInitListener): the data holder finished (or failed) loading, a loaded node changed,
 * the user changed.
 */
public interface DataInitListener {

    void onDataHolderInitFinished();

    /**
     * Called instead of onDataHolderInitFinished when the load does not complete.
     */
    void onDataHolderInitFailed();

    void onUserChanged(FirebaseUser firebaseUser);

    /**
     * Receives the snapshot of a node that changed after the load.
     */
    void onSnapshotChanged(DataSnapshot dataSnapshot);
}
