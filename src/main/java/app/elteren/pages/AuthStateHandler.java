/*
 * Routes the first-use sync screen once Firebase reports an auth state. A missing user or an empty
 * uid returns to the intro screen, and an account that is already ready stops here. Otherwise the
 * sync starts: directly for an anonymous user with an upgrade target, or after the purchases login
 * calls back through onFinished.
 */
package app.elteren.pages;

import android.content.Intent;
import android.text.TextUtils;

import app.paywall.LoginListener;
import app.paywall.PaywallActivity;

import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.google.firebase.auth.FirebaseAuth;

public final class AuthStateHandler implements FirebaseAuth.AuthStateListener, LoginListener {

    public final InitialSyncActivity activity;

    public AuthStateHandler(InitialSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth auth) {

        // Detaching first makes this run once per registration, even though Firebase repeats the
        // callback on later state changes.
        auth.removeAuthStateListener(this);

        activity.currentUser = auth.getCurrentUser();
        if(activity.currentUser == null || TextUtils.isEmpty(activity.currentUser.getUid())) {
            Intent splashIntent = IntroActivity.createIntent(activity.getApplicationContext());
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(splashIntent);
            activity.finish();
            return;
        }

        if(activity.isAccountReady())
            return;

        if(activity.currentUser.isAnonymous() && activity.upgradeTarget != null) {
            activity.startSync();
        }
        else {
            PaywallActivity.logInUser(activity.currentUser.getUid(), this);
        }
    }

    /**
     * The purchases login of the user finished: the initial sync starts.
     */
    @Override
    public final void onFinished() {
        activity.startSync();
    }
}
