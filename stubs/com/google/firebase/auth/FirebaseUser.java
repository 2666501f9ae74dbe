// Stand-in for Firebase Authentication (not served): a user of the local sign-in service.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private boolean anonymous;
    private boolean deleted;
    private String email;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous, String email, String displayName) {
        this.auth = auth;
        this.uid = uid;
        this.anonymous = anonymous;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return "firebase";
    }

    public synchronized boolean isAnonymous() {
        return anonymous;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Sets (or clears) the display name and photo the request names. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (this) {
            if (deleted) return Tasks.forException(userGone());
            if (request.displayNameSet) displayName = request.getDisplayName();
            if (request.photoUriSet) photoUrl = request.getPhotoUri();
        }
        return Tasks.forResult(null);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        synchronized (this) {
            if (deleted) return Tasks.forException(userGone());
        }
        // forceRefresh is ignored and each call makes a new unsigned string; Firebase gives a
        // signed JWT that it caches until near expiry unless a refresh is forced.
        return Tasks.forResult(new GetTokenResult("local." + uid + "." + System.currentTimeMillis(),
                isAnonymous() ? "anonymous" : EmailAuthProvider.PROVIDER_ID));
    }

    /** Adds a credential to this user (an anonymous user then stops being anonymous). */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (this) {
            if (deleted) return Tasks.forException(userGone());
        }
        return auth.link(this, credential);
    }

    /** Deletes the account; if it is signed in, it is signed out. */
    public Task<Void> delete() {
        synchronized (this) {
            // Always succeeds here; Firebase may refuse with a recent-login-required error when
            // the sign-in is old.
            deleted = true;
        }
        auth.forget(this);
        if (auth.getCurrentUser() == this) auth.setCurrentUser(null);
        return Tasks.forResult(null);
    }

    synchronized void linked(String email) {
        this.anonymous = false;
        if (this.email == null) this.email = email;
    }

    private static FirebaseAuthInvalidUserException userGone() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    @Override
    public String toString() {
        return "FirebaseUser { uid = " + uid + ", anonymous = " + isAnonymous() + " }";
    }
}
