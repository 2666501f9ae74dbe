/*
 * Reacts when the consent form finishes loading. If the task handler's consent information reports
 * REQUIRED, the form is shown on the handler's activity, with an ErrorForwardingCallback wrapping
 * the callback as its dismiss listener. Any other status runs the callback at once.
 */
package app.dispatch;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import app.ads2.ConsentAction;
import app.ads2.ErrorForwardingCallback;
import app.handlers.MixedTaskHandler;

/**
 * The loaded consent form of the main screen's consent request (kind 6, ConsentResultHandler): shown
 * when the consent is required; when the form is closed, or was not needed, the callback goes on.
 */
public final class DispatchRunnable implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final int kind;
    public final MixedTaskHandler taskHandler;
    public final ConsentAction callback;

    public DispatchRunnable(int kind, MixedTaskHandler taskHandler, ConsentAction callback) {
        this.kind = kind;
        this.taskHandler = taskHandler;
        this.callback = callback;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        if (taskHandler.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            // The callback is not run here on this path; it is left to the wrapper passed as the
            // form's dismiss listener.
            consentForm.show(taskHandler.activity, new ErrorForwardingCallback(callback, 0));
        } else {
            // Statuses such as NOT_REQUIRED or OBTAINED skip the form entirely.
            callback.perform();
        }
    }
}
