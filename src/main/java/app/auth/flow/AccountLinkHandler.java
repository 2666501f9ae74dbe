/*
 * Completes sign-in from a provider response. Failed responses and email mismatches end in a
 * failure flow state. Otherwise the state goes to in-progress, and the code takes one of two
 * paths. It either links the pending credential onto an anonymous current user, or signs in with
 * the credential that w_2.K returns for the response and passes the result on through
 * LinkFallbackHandler and LinkResultListener.
 */
package app.auth.flow;

import account.UpgradeTarget;

import android.app.Application;
import android.text.TextUtils;

import app.credentials.playservices.CallbackAdapter;
import app.dispatch.DispatchListener;
import app.multiplex.ComponentAdapter;

import authflow.AuthParams;
import authflow.FlowState;

import base.AuthFlowBase;

import com.firebase.ui.auth.FirebaseUiException;
import com.google.common.util.concurrent.w_2;

import failure.FailureHandler;

import idp.ProviderIds;
import idp.ProviderResponse;

//  Completes sign-in from a provider response, upgrading the current user
//  with the pending credential where one is set.
public class AccountLinkHandler extends AuthFlowBase {
    /**
     * When non-null, it must equal the response email or the flow fails with
     * FirebaseUiException(6); null skips that check.
     */
    public String expectedProviderId;
    /**
     * Credential to link or upgrade with after sign-in; null skips the anonymous-link branch and
     * lets the adapter path finish at once.
     */
    public UpgradeTarget pendingCredential;

    public AccountLinkHandler(Application application) {
        super(application);
    }

    public final void handleLinkResponse(ProviderResponse response) {
        if (!response.isSuccessful()) {
            setFlowState(FlowState.fromException(response.exception));
            return;
        }

        String providerName = response.getProviderId();

        // Check for improper upgrade.
        if (TextUtils.equals(providerName, "password") ||
                TextUtils.equals(providerName, "phone")) {
            // Thrown rather than turned into a flow state, so the caller sees the exception
            // directly.
            throw new IllegalStateException("This handler cannot be used to link email or phone providers.");
        }

        // Check that email address matches any required value.
        if (expectedProviderId != null && !expectedProviderId.equals(response.getEmail())) {
            setFlowState(FlowState.fromException(new FirebaseUiException(6)));
            return;
        }

        // Set only after both checks pass, so a rejected response never shows progress.
        setFlowState(FlowState.inProgress());

        String providerId = response.getProviderId();
        // All three must hold: a secure provider, a pending credential and an anonymous current
        // user; if any fails, control falls through to the plain sign-in below.
        if (ProviderIds.SECURE_PROVIDERS.contains(providerId) && pendingCredential != null) {
            // Upgrade the current user with the pending credential.
            if (auth.getCurrentUser() != null && auth.getCurrentUser().isAnonymous()) {
                auth.getCurrentUser().linkWithCredential(pendingCredential)
                        .addOnSuccessListener(new LinkResultListener(this, response))
                        .addOnFailureListener(new FailureHandler(9));
                return;
            }
        }

        ComponentAdapter adapter = ComponentAdapter.getInstance();
        UpgradeTarget credential = w_2.K(response);

        // When the adapter reports a sign-in for these args and no credential is pending, sign-in
        // finishes at once; otherwise sign-in runs on the adapter's auth and the pending
        // credential goes to CallbackAdapter.
        if (adapter.isSignedIn(auth, (AuthParams) args)) {
            if (pendingCredential == null) {
                finishSignIn(credential);
                return;
            }

            // Sign in on the adapter's auth instance first.
            adapter.getAuth((AuthParams) args).signInWithCredential(credential)
                    .continueWithTask(new CallbackAdapter(pendingCredential, 14))
                    .addOnSuccessListener(new DispatchListener(23, this, credential))
                    .addOnFailureListener(new LinkFallbackHandler(this));
        } else {
            // LinkFallbackHandler upgrades the new user with pendingCredential when it is set, and
            // LinkResultListener then receives either the result or the failure.
            auth.signInWithCredential(credential)
                    .continueWithTask(new LinkFallbackHandler(this))
                    .addOnCompleteListener(new LinkResultListener(this, response));
        }
    }
}
