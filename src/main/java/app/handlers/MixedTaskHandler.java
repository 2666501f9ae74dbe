/*
 * Runs the device's ad consent flow through the User Messaging Platform. The constructor fetches
 * the device's ConsentInformation once and keeps it for the handler's life. requestConsentInfo
 * refreshes it with default request parameters, sends success to a ConsentResultHandler built
 * around this instance, and sends failure to logConsentError. loadConsentForm passes straight
 * through to the UMP helper and uses its activity argument, not the stored one.
 */
package app.handlers;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.ads2.ConsentAction;
import app.ads2.ConsentResultHandler;
import base.CoreActivity;

/**
 * The app's ad consent manager (UMP): the consent information of the device, and the consent form,
 * shown when one is required before the caller goes on.
 */
public final class MixedTaskHandler {
    public static final String TAG = "Consent";

    public final Activity activity;
    public final ConsentInformation consentInformation;

    public MixedTaskHandler(Activity activity) {
        this.activity = activity;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    /**
     * Shows the consent form when one is required; onDone runs when it is closed or was not needed.
     */
    public void loadConsentForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onDone) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onDone);
    }

    /**
     * Updates the consent information of the device; when it is known, the consent form is loaded
     * and shown if required (ConsentResultHandler), then the callback goes on.
     */
    public void requestConsentInfo(CoreActivity activity, ConsentAction callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // On failure only logConsentError runs, because the callback is held only by the success
        // listener, so the caller is not resumed.
        consentInformation.requestConsentInfoUpdate(activity, params,
                new ConsentResultHandler(this, false, activity, callback), MixedTaskHandler::logConsentError);
    }

    public static void logConsentError(FormError formError) {
        // The error is logged as a warning and never thrown, so a consent failure does not
        // interrupt the caller.
        Log.w(TAG, "consent error " + formError.getErrorCode() + ": " + formError.getMessage());
    }
}
