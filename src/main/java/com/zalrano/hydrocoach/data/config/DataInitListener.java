/*
 * Callbacks a screen implements to follow the signed-in user's data: a finished load, the snapshot
 * of each changed node followed by onDataUpdated, and a switch of user.
 */
package com.zalrano.hydrocoach.data.config;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/**
 * A screen of the first Firebase version waiting on the signed-in user's data (AppConfig.register):
 * ready each time the data is loaded, then each change of a loaded node, and the user changing.
 */
public interface DataInitListener {

    void onDataReady();

    /** After each change of the loaded data (onDataChanged). */
    void onDataUpdated();

    /**
     * Receives the snapshot of the node that changed, before onDataUpdated is called.
     */
    void onDataChanged(DataSnapshot dataSnapshot);

    /**
     * The user who is now signed in. Data loaded for the previous user no longer applies.
     */
    void onUserChanged(FirebaseUser newUser);
}
