/*
 * Consent action handed to the ads consent flow; when run, it starts the main screen's ads if the
 * screen is still alive and the user messaging platform allows ad requests.
 */
package consent;

import android.app.Activity;

import com.google.android.ump.UserMessagingPlatform;

import app.ads2.ConsentAction;
import com.zalrano.hydrocoach.ui.MainActivity;

/**
 * What the main screen does once the ad consent is gathered (MainActivity.onAccessChecked asks for
 * it through MixedTaskHandler.requestConsentInfo): the ads start. privacyOptions: the request comes
 * from the privacy options rather than from the start of the screen.
 */
public final class ConsentCallback implements ConsentAction {
    public final Activity activity;
    public final boolean privacyOptions;

    public ConsentCallback(Activity activity, boolean privacyOptions) {
        this.activity = activity;
        this.privacyOptions = privacyOptions;
    }

    /**
     * activity must be a MainActivity; any other Activity fails the cast once consent allows ads.
     */
    @Override
    public void perform() {
        // A consent that was refused (or could not be asked for) leaves the ads off.
        if (activity.isFinishing() || !UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) {
            return;
        }
        ((MainActivity) activity).initAds();
    }
}
