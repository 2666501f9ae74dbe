/*
 * Handles the outcome of a sign-in attempt and of the provider lookup that may follow. Failures
 * are sorted into invalid user, account collision and other errors. A collision with a known email
 * starts a lookup through w_2.J, whose success result reaches onSuccess as a list of provider IDs.
 * onSuccess finishes sign-in when the response's own provider is in the list, fails when the list
 * is empty, and otherwise signs in with the first listed provider.
 */
package app.auth.flow;

import account.UpgradeTarget;

import authflow.AuthParams;
import authflow.FlowState;

import idp.ProviderResponse;

import com.firebase.ui.auth.FirebaseUiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.w_2;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import g6.EnumMappers;

import java.util.List;

public final class ProviderLookupListener implements OnSuccessListener, OnFailureListener {
    public final AuthFlowHandler handler;
    public final ProviderResponse response;
    public final UpgradeTarget credential;
    public ProviderLookupListener(AuthFlowHandler handler, ProviderResponse response, UpgradeTarget credential) { this.handler = handler; this.response = response; this.credential = credential; }
    @Override public void onFailure(Exception e) {
        AuthFlowHandler _this = handler; boolean invalidUser = e instanceof FirebaseAuthInvalidUserException;
        if (e instanceof FirebaseAuthException) {
            FirebaseAuthException firebaseAuthException = (FirebaseAuthException)e;
            // 37 stays in place when the mapper throws IllegalArgumentException for an unknown
            // code.
            int errorCode = 37;
            try {
                errorCode = EnumMappers.firebaseAuthErrorCode(firebaseAuthException.getErrorCode());
            } catch (IllegalArgumentException didNotMatchCode) {
                // Unknown codes keep the default.
            }
            // A mapped code of 11 marks the user invalid even when the exception is not
            // FirebaseAuthInvalidUserException, so both cases end in FirebaseUiException(12).
            if (errorCode == 11) {
                invalidUser = true;
            }
        }
        if (invalidUser) {
            _this.setFlowState(FlowState.fromException(new FirebaseUiException(12)));
        } else if (e instanceof FirebaseAuthUserCollisionException) {
            ProviderResponse resp = response;
            String email = resp.getEmail();
            // Without an email no lookup can run, so the collision is reported as it is.
            if (email == null) {
                _this.setFlowState(FlowState.fromException(e));
                return;
            }
            // The new listener keeps the same response and credential, so the lookup result comes
            // back to onSuccess; lookup failures go to LinkFailureListener.
            w_2.J(_this.auth, (AuthParams) _this.args, email)
                    .addOnSuccessListener(new ProviderLookupListener(_this, resp, this.credential))
                    .addOnFailureListener(new LinkFailureListener(_this, 0));
        } else {
            _this.setFlowState(FlowState.fromException(e));
        }
    }
    @Override public void onSuccess(Object result) {
        AuthFlowHandler _this = handler; List<String> providers = (List<String>) result;
        ProviderResponse response = this.response;
        if (providers.contains(response.getProviderId())) {
             _this.finishSignIn(credential);
             return;
        }
        if (providers.isEmpty()) {
            // No providers to sign in with.
            _this.setFlowState(FlowState.fromException(
                    new FirebaseUiException(3, "No supported providers.")));
            return;
        }
        // Takes the first entry in list order; for example, given two providers that do not
        // include the response's own, the first of the two is used.
        _this.signInWithProvider(providers.get(0), response);
    }
}
