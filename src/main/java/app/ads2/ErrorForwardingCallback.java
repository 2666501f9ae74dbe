/*
 * Handles the dismissal of a consent form: it logs the form error when one is given, then runs the
 * stored ConsentAction whether or not there was an error.
 */
package app.ads2;

import app.handlers.MixedTaskHandler;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ErrorForwardingCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final int kind;
    public final ConsentAction callback;

    public ErrorForwardingCallback(ConsentAction consentAction, int ownerKind) {
        kind = ownerKind;
        callback = consentAction;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        // kind only selects a branch, and both branches log and run the action, so every kind
        // behaves the same.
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
