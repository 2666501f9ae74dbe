// Stand-in for Firebase Authentication (not served): makes email credentials for the local sign-in service.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";
    public static final String EMAIL_PASSWORD_SIGN_IN_METHOD = "password";
    public static final String EMAIL_LINK_SIGN_IN_METHOD = "emailLink";

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        // The password is dropped here; Firebase carries it and checks it.
        return new AuthCredential(PROVIDER_ID, EMAIL_PASSWORD_SIGN_IN_METHOD, email);
    }

    public static AuthCredential getCredentialWithLink(String email, String emailLink) {
        return new AuthCredential(PROVIDER_ID, EMAIL_LINK_SIGN_IN_METHOD, email);
    }
}
