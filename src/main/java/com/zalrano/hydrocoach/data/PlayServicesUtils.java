/*
 * Checks whether Google Play services is usable before the watch app relies on it. Only SUCCESS
 * returns true. For the four listed codes it shows the standard error dialog, and cancelling that
 * dialog finishes the activity. Every other code simply returns false.
 */
package com.zalrano.hydrocoach.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {

    /**
     * Check whether Play services APK available and supported
     *
     * @param activity the activity
     * @return true if supported
     */
    public static boolean checkPlayServices(final Activity activity) {
        final int playServicesResultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        boolean retVal = false;

        switch (playServicesResultCode) {
            case ConnectionResult.SUCCESS:
                retVal = true;
                break;
            // Below are errors we can display
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                // Request code 0 is passed to any resolution activity the dialog starts.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServicesResultCode, activity, 0);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling leaves the app without the services, so the activity closes
                        // instead of running on.
                        activity.finish();
                    }
                });
                dialog.show();
                break;
            default:
                // Other result codes leave retVal == false
                break;
        }

        return retVal;
    }
}
