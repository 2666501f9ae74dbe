/*
 * Runs when the consent form is dismissed and chooses the intro's next step by kind. formError is
 * never read, so a form that closed with an error continues the same way as a normal close.
 */
package app.dispatch;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.firebase.auth.AuthCredential;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;

import app.elteren.pages.IntroHandler;
import app.paywall.PaywallActivity;

/**
 * What the intro does once the consent form is done with (shown, or not needed). kind 1: a
 * sign-in succeeded; the initial sync loads the account's data (payload: the credential of an
 * anonymous account to upgrade, or null). kind 2: an anonymous start succeeded; the user (payload:
 * the uid) is logged in to purchases, then IntroHandler goes on to the quick goal.
 */
public final class DispatchTask implements ConsentForm.OnConsentFormDismissedListener {
    public final int kind;
    public final IntroActivity activity;
    public final Object payload;

    public DispatchTask(int kind, IntroActivity activity, Object payload) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        switch (kind) {
            case 1:
                // The payload is cast to AuthCredential and may be null. The intro finishes after
                // the initial sync starts, so Back does not return to it.
                activity.startActivity(InitialSyncActivity.newIntent(activity, (AuthCredential) payload));
                activity.finish();
                return;
            // Every kind other than 1, not only 2, takes this path and casts the payload to
            // String.
            default:
                // The IntroHandler built with kind 2 receives the login outcome and goes on from
                // there.
                PaywallActivity.logInUser((String) payload, new IntroHandler(activity, 2));
                return;
        }
    }
}
