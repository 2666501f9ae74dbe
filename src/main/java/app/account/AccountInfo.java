/*
 * Builds the Realtime Database references the rest of the app builds its paths from, always on the
 * default database instance. The user's node is null when no user is given or signed in.
 */
package app.account;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Holds the Realtime Database references the app starts its paths from: the root, the signed-in
 * user's node users/&lt;uid&gt;, the public node pub and the connection state.
 */
public final class AccountInfo {
    public static final String USERS_KEY = "users";
    public static final String PUBLIC_KEY = "pub";

    private AccountInfo() {
    }

    public static DatabaseReference getRootRef() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** users/&lt;uid&gt; of the given user, or null without a user. */
    public static DatabaseReference getUserRef(FirebaseUser user) {
        // Example: a user with uid abc gives users/abc.
        return user == null ? null : getRootRef().child(USERS_KEY).child(user.getUid());
    }

    /** users/&lt;uid&gt; of the signed-in user, or null when nobody is signed in. */
    public static DatabaseReference getUserRef() {
        return getUserRef(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** .info/connected: true while the client is connected to the database. */
    public static DatabaseReference getConnectedRef() {
        // .info/connected is a special path kept by the client itself rather than a stored node.
        return FirebaseDatabase.getInstance().getReference(".info/connected");
    }

    public static DatabaseReference getPublicRef() {
        // Unlike getUserRef, this never returns null, since it does not depend on a user.
        return getRootRef().child(PUBLIC_KEY);
    }
}
