/*
 * Sits between sign-in and result handling. As a continuation it passes the sign-in result through
 * when no credential is pending, and otherwise upgrades the user and maps the outcome with
 * ResultMapper. As a failure listener it sets a failure flow state.
 */
package app.auth.flow;

import account.UpgradeTarget;

import authflow.FlowState;

import authresult.ConsentInfoResult;

import mapper.ResultMapper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LinkFallbackHandler implements Continuation, OnFailureListener {
    public final AccountLinkHandler handler;
    public LinkFallbackHandler(AccountLinkHandler handler) { this.handler = handler; }
    @Override public Object then(Task task) {
        // getResult throws when the sign-in task failed, so this task fails and no upgrade is
        // tried.
        ConsentInfoResult result = (ConsentInfoResult) task.getResult();
        UpgradeTarget pending = handler.pendingCredential;
        if (pending == null) {
            return Tasks.forResult(result);
        }
        // Upgrade the signed-in user with the pending credential.
        return result.user.upgrade(pending).continueWith(new ResultMapper(result, 1));
    }
    @Override public void onFailure(Exception e) { handler.setFlowState(FlowState.fromException(e)); }
}
