/*
 * Handles the intro screen's asynchronous results. onActivityResult reacts to the sign-in screen,
 * onFinished to the purchases login, and onComplete to either the anonymous sign-in (kind 1) or
 * the database write that onFinished starts (other kinds). Successful sign-ins hand over to the
 * activity's authHelper consent form with a DispatchTask whose kind and payload mark the path: 1
 * with null or a linking credential, 2 with the uid. The write's completion opens the quick goal
 * screen.
 */
package app.elteren.pages;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.dispatch.DispatchTask;
import logging.ErrorLogger;
import app.paywall.LoginListener;
import app.prefs2.AppPreferences;
import units.UnitType;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public final class IntroHandler implements LoginListener, ActivityResultCallback, OnCompleteListener {
    // Handles several intro callbacks; kind selects the completion action
    public final int kind;
    public final IntroActivity activity;

    public IntroHandler(IntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        int value = IntroActivity.defaultValue;
        IntroActivity act = this.activity;

        // Firebase reports a write complete only once the server has it, so the database is put
        // online first; otherwise this completion, and the screen change it triggers, would wait
        // until a connection returns.
        FirebaseDatabase.getInstance().goOnline();
        // The kind 3 handler lands in the default branch of onComplete, so completing this task
        // opens the quick goal screen. The user's node gets its "i" mark (the initial sync clears it).
        com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("i").setValue(Boolean.TRUE).addOnCompleteListener(new IntroHandler(act, 3));
    }

    @Override
    public void onActivityResult(Object oResult) {
        // The raw callback argument is cast to FirebaseUI's result type, so this handler must only
        // be registered with a FirebaseUI sign-in launcher.
        final FirebaseAuthUIAuthenticationResult result = (FirebaseAuthUIAuthenticationResult)oResult;

        final int value = IntroActivity.defaultValue;
        IntroActivity act = this.activity;
        IdpResponse response = result.getIdpResponse();

        // On success the activity is marked paused and the initial data sync is flagged before the
        // consent form loads; DispatchTask kind 1 carries no credential here.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Successfully signed in
            act.paused = true;
            act.showProgress();

            AppPreferences.getInstance(act).setNeedsInitialDataSync(true);
            if (act.authHelper != null)
                act.authHelper.loadConsentForm(act, new DispatchTask(1, act, null));
            return;
        }

        // Sign in canceled or failed
        if (response != null) {

            // A null response skips every branch below: no log and no snackbar.
            final FirebaseUiException exception = response.getError();
            // Error code 1 shows the no-connection snackbar and returns without logging.
            if (exception != null && exception.getErrorCode() == 1) {

                ThemeHelpers.makeSnackbar((ConstraintLayout) act.binding.container, R.string.msg_purchase_error_no_connection, -1).show();
                return;

            }
            else if (exception != null && exception.getErrorCode() == 5) {

                // Code 5 with a credential follows the success path but hands that credential to
                // the DispatchTask; without one it falls through to logging and the generic error.
                final AuthCredential upgrade = response.getCredentialForLinking();
                if (upgrade != null) {

                    act.paused = true;
                    act.showProgress();

                    AppPreferences.getInstance(act).setNeedsInitialDataSync(true);
                    if (act.authHelper != null)
                        act.authHelper.loadConsentForm(act, new DispatchTask(1, act, upgrade));
                    return;

                }
            }

            if (exception != null) {
                // For example, code 7 with message m yields "sign in error: m (7)".
                String eMessage = "sign in error: " + exception.getMessage() + " (" + exception.getErrorCode() + ")";
                ErrorLogger.log(eMessage);
                ErrorLogger.logException(exception);
            }

            ThemeHelpers.makeSnackbar((ConstraintLayout) act.binding.container, R.string.msg_login_error, -1).show();
            return;
        }
    }

    @Override
    public void onComplete(Task task) {
        final IntroActivity act = activity;

        switch(kind) {
            case 1:
                final int value = IntroActivity.defaultValue;
                String uid = com.bumptech.glide.UserAndUiHelpers.getUserId();

                String errorMessage = null;

                // A successful task still fails here when the uid is null or empty. A
                // FirebaseNetworkException picks the no-connection text; any other exception, or
                // none, picks the general purchase error.
                if (!task.isSuccessful() || uid == null || TextUtils.isEmpty(uid)) {
                    Exception exception = task.getException();
                    if (exception != null) {
                        ErrorLogger.logException(exception);
                    }

                    if (exception instanceof FirebaseNetworkException) {
                        errorMessage = act.getString(R.string.msg_purchase_error_no_connection);
                    } else {
                        errorMessage = act.getString(R.string.msg_purchase_error);
                    }
                }

                if (errorMessage != null) {
                    act.hideProgress();
                    ThemeHelpers.makeSnackbar((ConstraintLayout) act.binding.container, errorMessage, -1).show();
                    return;
                }

                // The uid goes to the consent step as DispatchTask kind 2; with no authHelper, no
                // further step starts here.
                if (act.authHelper != null)
                    act.authHelper.loadConsentForm(act, new DispatchTask(2, act, uid));
                return;
            default:
                UnitType val = act.unit;
                final int value3 = QuickGoalActivity.defaultValue;
                Intent intent = new Intent(act, QuickGoalActivity.class);
                // act.unit must be set, since its value is read unguarded and passed under
                // "quickgoal.unit".
                intent.putExtra("quickgoal.unit", val.value);
                // Clear the back navigation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(intent);
                act.finish();
                return;
        }
    }
}
