/*
 * Receives the outcome of the asynchronous security provider update. Success does nothing. Failure
 * writes one warning under the tag ProviderInstall with the error code and drops the recovery
 * intent, so no prompt follows.
 */
package W4;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;

/**
 * The app's listener of the security provider update that the main screen starts at creation
 * (ProviderInstaller.installIfNeededAsync; kind 3 is the main screen's). The app goes on either way: a
 * failed update is only logged.
 */
public final class SecurityProviderInstallListener implements ProviderInstaller.ProviderInstallListener {
    public static final String TAG = "ProviderInstall";
    public final int kind;

    public SecurityProviderInstallListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        Log.w(TAG, "security provider update failed: " + errorCode);
    }
}
