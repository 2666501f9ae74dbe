// Stand-in for Firebase Authentication (not served): proof of an account, made by EmailAuthProvider.
// The local service identifies the account by provider and email; it checks no password.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String signInMethod;
    final String email;

    AuthCredential(String provider, String signInMethod, String email) {
        this.provider = provider;
        this.signInMethod = signInMethod;
        this.email = email;
    }

    public String getProvider() {
        return provider;
    }

    public String getSignInMethod() {
        return signInMethod;
    }

    String accountKey() {
        return provider + ":" + email.trim().toLowerCase(java.util.Locale.ROOT);
    }
}
