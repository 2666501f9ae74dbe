// Stand-in for Firebase Authentication (not served): a local sign-in service in this process.
// Anonymous sign-in always works; credentials sign in (or create) a local account; auth state
// listeners are told on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /** Accounts that signed in with a credential, by "provider:email". */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** One sign-in state per process, whatever the app. */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in a new anonymous user (or keeps the current anonymous one, as Firebase does). */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            user = currentUser != null && currentUser.isAnonymous() ? currentUser : new FirebaseUser(this, newUid(), true, null, null);
        }
        setCurrentUser(user);
        // The task is already complete when returned, whereas Firebase completes it only after its
        // server answers.
        return Tasks.forResult(result(user));
    }

    /** Signs in the account known for this credential, creating it the first time. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Only a missing or blank email is refused; Firebase also refuses a badly formatted
        // address.
        if (credential == null || credential.email == null || credential.email.trim().isEmpty()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted."));
        }
        FirebaseUser user;
        synchronized (this) {
            user = accounts.get(credential.accountKey());
            if (user == null) {
                user = new FirebaseUser(this, newUid(), false, credential.email, null);
                accounts.put(credential.accountKey(), user);
            }
        }
        setCurrentUser(user);
        return Tasks.forResult(result(user));
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /** The listener is told once now (posted) and then on every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- test hooks

    /** For tests only: signs in a named (not anonymous) user with the given uid. */
    public static FirebaseUser signInForTests(String uid, String displayName, String email) {
        FirebaseUser user = new FirebaseUser(INSTANCE, uid, false, email, displayName);
        if (email != null) {
            synchronized (INSTANCE) {
                INSTANCE.accounts.put(EmailAuthProvider.PROVIDER_ID + ":" + email, user);
            }
        }
        INSTANCE.setCurrentUser(user);
        return user;
    }

    /** For tests only: signed out, no listeners, no known accounts. */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.currentUser = null;
            INSTANCE.accounts.clear();
        }
        INSTANCE.listeners.clear();
    }

    // ---------------------------------------------------------------- package-private

    void setCurrentUser(FirebaseUser user) {
        synchronized (this) {
            if (currentUser == user) return;
            currentUser = user;
        }
        for (AuthStateListener l : listeners) notify(l);
    }

    /** Links a credential to a user; fails if another account already owns it. */
    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (credential == null || credential.email == null || credential.email.trim().isEmpty()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted."));
        }
        FirebaseUser owner = accounts.get(credential.accountKey());
        if (owner != null && owner != user) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account.", credential.email, credential));
        }
        accounts.put(credential.accountKey(), user);
        user.linked(credential.email);
        return Tasks.forResult(result(user));
    }

    synchronized void forget(FirebaseUser user) {
        accounts.values().removeIf(u -> u == user);
    }

    private void notify(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    private static AuthResult result(FirebaseUser user) {
        return () -> user;
    }

    private static String newUid() {
        StringBuilder sb = new StringBuilder(28);
        for (int i = 0; i < 28; i++) sb.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        return sb.toString();
    }
}
