/*
 * Forwards every consent-form load failure to MixedTaskHandler.logConsentError. The callback never
 * reads kind, so every instance reports the failure the same way.
 */
package app.consent;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.handlers.MixedTaskHandler;

/**
 * A consent form that could not be loaded (kind 14: the main screen's consent request): logged; the
 * ads stay as the consent status allows.
 */
public final class ConsentFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final int kind;

    public ConsentFailureListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onConsentFormLoadFailure(FormError formError) {
        MixedTaskHandler.logConsentError(formError);
    }
}
