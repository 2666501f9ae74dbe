// Stand-in for FirebaseUI Auth (sign-in UI over Firebase Auth; its Firebase Auth dependency is not served): signs the
// local user in and out through the Firebase Auth stand-in (com.google.firebase.auth).
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for AuthUI: sign-out and account deletion of the local user. */
public final class AuthUI {
    public static final String ANONYMOUS_PROVIDER = "anonymous";
    public static final String EMAIL_LINK_PROVIDER = "emailLink";

    public static final Set<String> SUPPORTED_PROVIDERS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "google.com", "facebook.com", "twitter.com", "github.com", "password", "phone", ANONYMOUS_PROVIDER,
            EMAIL_LINK_PROVIDER)));

    private final FirebaseAuth auth;

    private AuthUI(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static AuthUI getInstance() {
        return new AuthUI(FirebaseAuth.getInstance());
    }

    public static AuthUI getInstance(FirebaseApp app) {
        return new AuthUI(FirebaseAuth.getInstance(app));
    }

    /** The sign-in screen (KickoffActivity): signs in with one of the providers. */
    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Builds the intent of the sign-in screen. */
    public static final class SignInIntentBuilder {
        private final java.util.ArrayList<String> providers = new java.util.ArrayList<>();
        private boolean anonymousUpgrade = false;

        public SignInIntentBuilder setAvailableProviders(java.util.List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                providers.add(config.getProviderId());
            }
            return this;
        }

        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            anonymousUpgrade = true;
            return this;
        }

        public android.content.Intent build() {
            return new android.content.Intent(KickoffActivity.ACTION_SIGN_IN)
                    .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, providers)
                    .putExtra(KickoffActivity.EXTRA_ANONYMOUS_UPGRADE, anonymousUpgrade);
        }
    }

    /** One way to sign in: email and password, or a Google account. */
    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    /** Signs the local user out of Firebase and of Google sign-in. */
    public Task<Void> signOut(Context context) {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        auth.signOut();
        return Tasks.forResult(null);
    }

    /** Deletes the signed-in user's account, then signs out. */
    public Task<Void> delete(final Context context) {
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_NO_CURRENT_USER", "No currently signed in user."));
        }
        return user.delete().continueWithTask(task -> {
            if (!task.isSuccessful()) return task;
            return signOut(context);
        });
    }
}
