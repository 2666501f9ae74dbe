// Stand-in for FirebaseUI Auth (sign-in UI over Firebase Auth; its Firebase Auth dependency is not served): signs the
// local user in and out through the Firebase Auth stand-in (com.google.firebase.auth).
package com.firebase.ui.auth;

/** Stand-in for ErrorCodes: the FirebaseUI error codes. */
public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;
    public static final int PLAY_SERVICES_UPDATE_CANCELLED = 2;
    public static final int DEVELOPER_ERROR = 3;
    public static final int PROVIDER_ERROR = 4;
    public static final int ANONYMOUS_UPGRADE_MERGE_CONFLICT = 5;
    public static final int EMAIL_MISMATCH_ERROR = 6;
    public static final int INVALID_EMAIL_LINK_ERROR = 7;
    public static final int EMAIL_LINK_WRONG_DEVICE_ERROR = 8;
    public static final int EMAIL_LINK_PROMPT_FOR_EMAIL_ERROR = 9;
    public static final int EMAIL_LINK_CROSS_DEVICE_LINKING_ERROR = 10;
    public static final int EMAIL_LINK_DIFFERENT_ANONYMOUS_USER_ERROR = 11;
    public static final int ERROR_USER_DISABLED = 12;
    public static final int ERROR_GENERIC_IDP_RECOVERABLE_ERROR = 13;

    private ErrorCodes() {}

    public static String toFriendlyMessage(int code) {
        switch (code) {
            case UNKNOWN_ERROR: return "Unknown error";
            case NO_NETWORK: return "No internet connection";
            case PLAY_SERVICES_UPDATE_CANCELLED: return "Play Services update cancelled";
            case DEVELOPER_ERROR: return "Developer error";
            case PROVIDER_ERROR: return "Provider error";
            case ANONYMOUS_UPGRADE_MERGE_CONFLICT: return "User account merge conflict";
            case EMAIL_MISMATCH_ERROR: return "You are are attempting to sign in a different email than previously provided";
            case INVALID_EMAIL_LINK_ERROR: return "You are are attempting to sign in with an invalid email link";
            case EMAIL_LINK_WRONG_DEVICE_ERROR: return "You must open the email link on the same device.";
            case EMAIL_LINK_PROMPT_FOR_EMAIL_ERROR: return "Please enter your email to continue signing in";
            case EMAIL_LINK_CROSS_DEVICE_LINKING_ERROR: return "You must determine if you want to continue linking or complete the sign in";
            case EMAIL_LINK_DIFFERENT_ANONYMOUS_USER_ERROR: return "The session associated with this sign-in request has either expired or was cleared";
            case ERROR_USER_DISABLED: return "The user account has been disabled by an administrator.";
            case ERROR_GENERIC_IDP_RECOVERABLE_ERROR: return "Generic IDP recoverable error.";
            default: throw new IllegalArgumentException("Unknown code: " + code);
        }
    }
}
