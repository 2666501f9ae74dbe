package com.zalrano.hydrocoach.data;

import com.google.firebase.database.DatabaseReference;

import app.account.AccountInfo;

/**
 * References into the realtime database of the first Firebase version: the signed-in user's node
 * users/&lt;uid&gt; and the nodes below it.
 */
public final class FirebaseRefs {

    private FirebaseRefs() {
    }

    /** The node at path below the signed-in user's node, or null when nobody is signed in. */
    public static DatabaseReference getReference(String path) {
        DatabaseReference userRef = AccountInfo.getUserRef();
        return userRef == null ? null : userRef.child(path);
    }
}
