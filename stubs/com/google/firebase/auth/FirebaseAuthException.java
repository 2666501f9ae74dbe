// Stand-in for Firebase Authentication (not served): failure of the local sign-in service.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** e.g. "ERROR_USER_NOT_FOUND", "ERROR_INVALID_EMAIL", "ERROR_CREDENTIAL_ALREADY_IN_USE". */
    public String getErrorCode() {
        return errorCode;
    }
}
