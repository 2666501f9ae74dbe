// Stand-in for Google Sign-In of play-services-auth (sign-in service, not to be had here); GoogleSignInAccount and
// GoogleSignInOptions themselves are the real classes of play-services-base.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;

/**
 * Stand-in for GoogleSignIn: a local Google account. Nobody is signed in until a test calls
 * signInForTests; extra permissions (e.g. Google Fit scopes) are granted only after a test calls
 * setPermissionsGrantedForTests(true). The permission screen is answered at once with RESULT_OK or
 * RESULT_CANCELED accordingly; the result of the sign-in screen (getSignedInAccountFromIntent) is the
 * account the test offered, else "cancelled".
 */
public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;
    /** CommonStatusCodes.SIGN_IN_REQUIRED */
    static final int SIGN_IN_REQUIRED = 4;

    private static GoogleSignInAccount signedIn;
    private static GoogleSignInAccount available;
    private static boolean permissionsGranted;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The account is held only in memory, so a new process starts signed out, where Google Sign-In
     * restores the account it stored.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** The signed-in account, or a default account standing for "this app's user on this device". */
    public static synchronized GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
        return signedIn != null ? signedIn : GoogleSignInAccount.createDefault();
    }

    public static synchronized GoogleSignInAccount getAccountForScopes(Context context, Scope scope, Scope... scopes) {
        return signedIn != null ? signedIn : GoogleSignInAccount.createDefault();
    }

    /**
     * The extension and scopes are ignored: once a test grants permissions, every non-null account
     * has them all, where the SDK checks the account's granted scopes.
     */
    public static synchronized boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && permissionsGranted;
    }

    public static synchronized boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && permissionsGranted;
    }

    /** Answers the permission screen at once: RESULT_OK if a test granted the permissions, else RESULT_CANCELED. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        boolean granted;
        synchronized (GoogleSignIn.class) {
            granted = permissionsGranted;
        }
        deliver(activity, requestCode, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent(ACTION_SIGN_IN));
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        requestPermissions(activity, requestCode, account, (GoogleSignInOptionsExtension) null);
    }

    /** The account chosen on the sign-in screen: the one a test offered, else the sign-in was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is never read, so even a cancelled or empty result yields the offered
        // account, where the SDK takes the account or error from the intent's extras.
        synchronized (GoogleSignIn.class) {
            if (available != null) {
                signedIn = available;
                return Tasks.forResult(signedIn);
            }
        }
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
    }

    static synchronized GoogleSignInAccount silentAccount() {
        if (signedIn == null && available != null) signedIn = available;
        return signedIn;
    }

    static synchronized void signOut() {
        signedIn = null;
    }

    /** Calls activity.onActivityResult(requestCode, resultCode, data) on the main looper, as a finished screen would. */
    private static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** TEST ONLY: offers a Google account with this email on the sign-in screen (null: no account, sign-in is cancelled). */
    public static synchronized void signInForTests(String email) {
        available = email == null ? null : GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        signedIn = available;
    }

    /** TEST ONLY: whether extra permissions (Google Fit scopes) are granted. */
    public static synchronized void setPermissionsGrantedForTests(boolean granted) {
        permissionsGranted = granted;
    }

    /** TEST ONLY: nobody signed in, no permissions. */
    public static synchronized void resetForTests() {
        signedIn = null;
        available = null;
        permissionsGranted = false;
    }
}
