/*
 * Success callback whose mode picks the handling. Mode 0 passes a ConsentInfoResult to
 * handleLinkResult along with the stored response. Any other mode treats the result as a provider
 * list, failing on an empty list and otherwise signing in with the first provider.
 */
package app.auth.flow;

import authflow.FlowState;

import authresult.ConsentInfoResult;

import idp.ProviderResponse;

import com.firebase.ui.auth.FirebaseUiException;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

public final class ProviderSuccessListener implements OnSuccessListener {
    public final int mode;
    public final AuthFlowHandler handler;
    public final ProviderResponse response;
    public ProviderSuccessListener(AuthFlowHandler handler, ProviderResponse response, int mode) { this.mode = mode; this.handler = handler; this.response = response; }
    @Override public final void onSuccess(Object result) {
        switch (mode) {
            case 0: { handler.handleLinkResult(response, (ConsentInfoResult) result); break; }
            // Unlike ProviderLookupListener, this branch does not check whether the response's own
            // provider is in the list.
            default: { AuthFlowHandler _this = handler; List<String> providers = (List<String>) result;
                if (providers.isEmpty()) {
                // No providers to sign in with.
                _this.setFlowState(FlowState.fromException(
                        new FirebaseUiException(3, "No supported providers.")));
            } else {
                _this.signInWithProvider(providers.get(0), response);
            } break; }
        }
    }

}
