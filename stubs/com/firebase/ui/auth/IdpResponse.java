// Stand-in for FirebaseUI Auth (sign-in UI over Firebase Auth; its Firebase Auth dependency is not served): signs the
// local user in and out through the Firebase Auth stand-in (com.google.firebase.auth).
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;

/** Stand-in for IdpResponse: the outcome of a sign-in screen, carried in the result intent. */
public class IdpResponse {
    private static final String EXTRA = "extra_idp_response";

    private final String providerType;
    private final String email;
    private final boolean newUser;
    private final FirebaseUiException error;

    private IdpResponse(String providerType, String email, boolean newUser, FirebaseUiException error) {
        this.providerType = providerType;
        this.email = email;
        this.newUser = newUser;
        this.error = error;
    }

    /** A successful sign-in with this provider ("password", "google.com", "anonymous", ...). */
    public static IdpResponse forSuccess(String providerType, String email, boolean newUser) {
        return new IdpResponse(providerType, email, newUser, null);
    }

    public static IdpResponse from(Exception e) {
        FirebaseUiException ui = e instanceof FirebaseUiException ? (FirebaseUiException) e
                : new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, e.getMessage(), e);
        return new IdpResponse(null, null, false, ui);
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) return null;
        Bundle b = resultIntent.getBundleExtra(EXTRA);
        if (b == null) return null;
        FirebaseUiException error = b.containsKey("errorCode")
                ? new FirebaseUiException(b.getInt("errorCode"), b.getString("errorMessage")) : null;
        return new IdpResponse(b.getString("provider"), b.getString("email"), b.getBoolean("newUser"), error);
    }

    public Intent toIntent() {
        Bundle b = new Bundle();
        b.putString("provider", providerType);
        b.putString("email", email);
        b.putBoolean("newUser", newUser);
        if (error != null) {
            b.putInt("errorCode", error.getErrorCode());
            b.putString("errorMessage", error.getMessage());
        }
        // Kept as a Bundle under the key, not as a parcelable IdpResponse as in the library, so
        // only these fields survive the trip: no user object, tokens or credential.
        return new Intent().putExtra(EXTRA, b);
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public String getProviderType() {
        return providerType;
    }

    public String getEmail() {
        return email;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public FirebaseUiException getError() {
        return error;
    }

    /**
     * For ANONYMOUS_UPGRADE_MERGE_CONFLICT: the credential of the existing account the user signed in
     * to (the local service checks no password, so it is rebuilt from the email).
     */
    public AuthCredential getCredentialForLinking() {
        if (error == null || error.getErrorCode() != ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT || email == null) return null;
        return EmailAuthProvider.getCredential(email, "");
    }

    /** An anonymous user could not be upgraded: the account with this email already exists. */
    public static IdpResponse forMergeConflict(String providerType, String email) {
        return new IdpResponse(providerType, email, false, new FirebaseUiException(ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT));
    }
}
