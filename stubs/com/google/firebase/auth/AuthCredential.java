// Stand-in for Firebase Authentication (not served): proof of an account, made by EmailAuthProvider.
// The local service identifies the account by provider and email; it checks no password.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable, as in Firebase: a credential travels in intents (an anonymous account to upgrade). */
public class AuthCredential implements Parcelable {
    public static final Creator<AuthCredential> CREATOR = new Creator<AuthCredential>() {
        @Override
        public AuthCredential createFromParcel(Parcel in) {
            return new AuthCredential(in.readString(), in.readString(), in.readString());
        }

        @Override
        public AuthCredential[] newArray(int size) {
            return new AuthCredential[size];
        }
    };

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(signInMethod);
        dest.writeString(email);
    }
}
