/*
 * Runs once the ads SDK reports that its initialization is complete. It marks the AdManager as
 * initialized. If a screen is waiting in initCallback, it calls initializeSdk with that activity's
 * application context and then clears the callback.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.ads2.AdManager;
import mainui.ActivityListener;

/**
 * The end of the ads SDK start that MainActivity.initAds asks for: the AdManager counts as initialized,
 * and the main screen waiting for it (AdManager.initCallback) gets its interstitial load started; the
 * callback is then cleared so the shared AdManager stops referencing the activity.
 */
public final class AdInitListener implements OnInitializationCompleteListener {
    public final AdManager adManager;

    public AdInitListener(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        // The flag is set before the callback check, so it is true even when no screen is waiting.
        adManager.initialized.set(true);
        ActivityListener callback = adManager.initCallback;
        if (callback != null) {
            Context callbackContext = callback.activity;
            // The application context is passed here rather than the activity itself.
            adManager.initializeSdk(callbackContext.getApplicationContext());
            adManager.initCallback = null;
        }
    }
}
