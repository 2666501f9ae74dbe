// Stand-in for Firebase Authentication (not served): the credential belongs to another local account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    private final String email;
    private final AuthCredential updatedCredential;

    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        this(errorCode, message, null, null);
    }

    FirebaseAuthUserCollisionException(String errorCode, String message, String email, AuthCredential updatedCredential) {
        super(errorCode, message);
        this.email = email;
        this.updatedCredential = updatedCredential;
    }

    public String getEmail() {
        return email;
    }

    /** The credential that collided; signing in with it reaches the account that owns it. */
    public AuthCredential getUpdatedCredential() {
        return updatedCredential;
    }
}
