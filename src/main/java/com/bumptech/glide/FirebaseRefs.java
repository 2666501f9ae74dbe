/*
 * Builds Realtime Database references from the default FirebaseDatabase instance: user paths below
 * the signed-in user's node and public paths from the root. Every getter that goes through
 * getUserRef reads the current FirebaseAuth user at call time. A reference built before a sign-out
 * or account switch therefore still points at the earlier user. The references are only paths;
 * nothing is read or written here.
 */
package com.bumptech.glide;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Database reference helpers of the app (a static host the minified build placed under this
 * package, not Glide): the nodes of a user under users/&lt;uid&gt;/... and the public nodes under
 * pub/..., on the realtime database. Written from the callers; the paths are the ones the current
 * code writes through UserAndUiHelpers.userRef (users/&lt;uid&gt;/prf/purchs, prf/promos, prf/noti, prf/prof).
 */
public final class FirebaseRefs {
    private FirebaseRefs() {
    }

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    /** The root of the database. */
    public static DatabaseReference getRootRef() {
        return getDatabase().getReference();
    }

    /** The node of the given user, users/&lt;uid&gt;. */
    public static DatabaseReference userRef(FirebaseUser user) {
        return UserAndUiHelpers.userRef(user);
    }

    /** The id of the signed-in user, or null. */
    public static String getUserId() {
        return UserAndUiHelpers.getUserId();
    }

    /** The node of the signed-in user, users/&lt;uid&gt;. */
    public static DatabaseReference getUserRef() {
        // getCurrentUser returns null when nobody is signed in, and that null is passed straight
        // into UserAndUiHelpers.userRef.
        return userRef(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** The purchase entry of one product, users/&lt;uid&gt;/prf/purchs/&lt;sku&gt;. */
    public static DatabaseReference getPurchaseRef(String sku) {
        // The sku becomes a path segment, so it has to be a valid database key: no '.', '#', '$',
        // '[' or ']'.
        return getUserRef().child("prf").child("purchs").child(sku);
    }

    /** The promo-unlocked entry of one product, users/&lt;uid&gt;/prf/promos/&lt;sku&gt;. */
    public static DatabaseReference getPromoPurchaseRef(String sku) {
        return getUserRef().child("prf").child("promos").child(sku);
    }

    /** The profile settings, users/&lt;uid&gt;/prf/prof. */
    public static DatabaseReference getProfileRef() {
        return getUserRef().child("prf").child("prof");
    }

    /** The notification settings, users/&lt;uid&gt;/prf/noti. */
    public static DatabaseReference getNotificationSettingsRef() {
        return getUserRef().child("prf").child("noti");
    }

    /** The public friend links of a user, pub/frnds/&lt;uid&gt;. */
    public static DatabaseReference getFriendsRef(String uid) {
        return getRootRef().child("pub").child("frnds").child(uid);
    }
}
