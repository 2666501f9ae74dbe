package app.ads2;

import app.handlers.MixedTaskHandler;

public final class ErrorForwardingCallback implements F5.b_2 {
    public final int kind;
    public final ConsentAction callback;

    public ErrorForwardingCallback(ConsentAction consentAction, int ownerKind) {
        kind = ownerKind;
        callback = consentAction;
    }

    /**
     * For every kind, a form error is logged if present, then the action always runs, so it
     * proceeds even after a failure.
     */
    @Override
    public void a(F5.h_2 formError) {
        switch (kind) {
        case 0:
            if (formError != null) {
                MixedTaskHandler.logConsentError(formError);
            }

            callback.perform();
            break;
        default:
            if (formError != null) {
                MixedTaskHandler.logConsentError(formError);
            }

            callback.perform();
        }
    }
}
