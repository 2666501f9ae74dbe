/*
 * Hands a link or sign-in result to handleLinkResult together with the response given at
 * construction. As a success listener it gets the result directly; as a complete listener it
 * checks success first and otherwise sets a failure flow state from the task exception.
 */
package app.auth.flow;

import authflow.FlowState;

import authresult.ConsentInfoResult;

import idp.ProviderResponse;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class LinkResultListener implements OnSuccessListener, OnCompleteListener {
    public final AccountLinkHandler handler;
    public final ProviderResponse response;
    public LinkResultListener(AccountLinkHandler handler, ProviderResponse response) { this.handler = handler; this.response = response; }
    @Override public void onSuccess(Object r) { handler.handleLinkResult(response, (ConsentInfoResult) r); }
    @Override public void onComplete(Task task) {
        AccountLinkHandler _this = handler;
        if (task.isSuccessful()) {
            ConsentInfoResult r = (ConsentInfoResult) task.getResult();
            _this.handleLinkResult(response, r);
        } else {
            _this.setFlowState(FlowState.fromException(task.getException()));
        }
    }
}
