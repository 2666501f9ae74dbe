// Stand-in for FirebaseUI Auth (sign-in UI over Firebase Auth; its Firebase Auth dependency is not served): signs the
// local user in and out through the Firebase Auth stand-in (com.google.firebase.auth).
package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.IdpResponse;

/** Stand-in for FirebaseAuthUIAuthenticationResult: the sign-in screen's result code and response. */
public class FirebaseAuthUIAuthenticationResult {
    private final Integer resultCode;
    private final IdpResponse idpResponse;

    public FirebaseAuthUIAuthenticationResult(Integer resultCode, IdpResponse idpResponse) {
        this.resultCode = resultCode;
        this.idpResponse = idpResponse;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public IdpResponse getIdpResponse() {
        return idpResponse;
    }
}
