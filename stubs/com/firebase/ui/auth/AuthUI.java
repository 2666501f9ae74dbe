// Stand-in for FirebaseUI Auth (sign-in UI over Firebase Auth; its Firebase Auth dependency is not served): signs the
// local user in and out through the Firebase Auth stand-in (com.google.firebase.auth).
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for AuthUI: the sign-in screen (KickoffActivity: email sign-in of a local user through the
 * Firebase Auth stand-in), sign-out and account deletion of the local user.
 */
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
        // Creates a new AuthUI on each call, where the library hands back one cached instance per
        // FirebaseApp.
        return new AuthUI(FirebaseAuth.getInstance());
    }

    public static AuthUI getInstance(FirebaseApp app) {
        return new AuthUI(FirebaseAuth.getInstance(app));
    }

    /** Signs the local user out of Firebase and of Google sign-in. */
    public Task<Void> signOut(Context context) {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        auth.signOut();
        // Google sign-out is started but not waited for, and the returned task is already
        // complete; the library's task finishes only after every sign-out has.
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

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Stand-in for AuthUI.SignInIntentBuilder: the providers offered and whether an anonymous user is upgraded. */
    public final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();
        private boolean anonymousUpgrade;

        SignInIntentBuilder() {}

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            anonymousUpgrade = true;
            return this;
        }

        /**
         * The sign-in screen's intent. It names no component: FirebaseAuthUIActivityResultContract
         * points it at KickoffActivity with the caller's context.
         */
        public Intent build() {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig c : providers) ids.add(c.getProviderId());
            if (ids.isEmpty()) ids.add(ProviderIds.EMAIL);
            return new Intent(KickoffActivity.ACTION_SIGN_IN)
                    .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, ids)
                    .putExtra(KickoffActivity.EXTRA_ANONYMOUS_UPGRADE, anonymousUpgrade);
        }
    }

    private static final class ProviderIds {
        static final String EMAIL = "password";
        static final String GOOGLE = "google.com";
    }

    /** Stand-in for AuthUI.IdpConfig: one sign-in provider. */
    public static final class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig(ProviderIds.EMAIL);
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(ProviderIds.GOOGLE);
            }
        }
    }
}
