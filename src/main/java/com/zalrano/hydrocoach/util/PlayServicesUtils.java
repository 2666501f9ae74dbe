/*
 * Checks Google Play services availability for an activity and returns true only for code 0.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {

	public static boolean checkGooglePlaySevices(final Activity activity) {
		boolean result = false;
		final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		
		switch (errorCode) {
		case 0:
			result = true;
			break;
		// For these codes the library's error dialog is shown, and cancelling it finishes the
		// activity. The method still returns false here; other codes return false silently.
		case 1:
		case 2:
		case 3:
		case 9:
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0);
			errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			errorDialog.show();
			break;
		default:
			break;
		}

		return result;
	}

}
