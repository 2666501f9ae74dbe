// Stand-in for Google Sign-In of play-services-auth (sign-in service, not to be had here); GoogleSignInAccount and
// GoogleSignInOptions themselves are the real classes of play-services-base.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for GoogleSignInClient (see GoogleSignIn for how the local account is chosen). */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The sign-in screen intent (no such screen here: the caller reads the outcome with GoogleSignIn.getSignedInAccountFromIntent). */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.silentAccount();
        if (account != null) return Tasks.forResult(account);
        return Tasks.forException(new ApiException(new Status(GoogleSignIn.SIGN_IN_REQUIRED, "Sign in required")));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        // Does the same as signOut here, unlike the real client, which also revokes the access the
        // app was granted.
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }
}
