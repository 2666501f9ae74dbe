// Stand-in for FirebaseUI Auth (sign-in UI over Firebase Auth; its Firebase Auth dependency is not served): signs the
// local user in and out through the Firebase Auth stand-in (com.google.firebase.auth).
package com.firebase.ui.auth;

/** Stand-in for FirebaseUiException: a sign-in failure with an ErrorCodes code. */
public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int code) {
        this(code, ErrorCodes.toFriendlyMessage(code));
    }

    public FirebaseUiException(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public FirebaseUiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
