/*
 * Failure callback that turns a task exception into a failure flow state on the given handler. The
 * mode picks a switch branch, but both branches do the same thing, so every mode value gives the
 * same result.
 */
package app.auth.flow;

import authflow.FlowState;

import com.google.android.gms.tasks.OnFailureListener;

public final class LinkFailureListener implements OnFailureListener {
    public final int mode;
    public final AuthFlowHandler handler;
    public LinkFailureListener(AuthFlowHandler handler, int mode) { this.mode = mode; this.handler = handler; }
    @Override public final void onFailure(Exception e) {
        switch (mode) {
            case 0: { FlowState state = FlowState.fromException(e); handler.setFlowState(state); break; }
            default: { FlowState state = FlowState.fromException(e); handler.setFlowState(state); break; }
        }
    }

}
