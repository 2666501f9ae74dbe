/*
 * Returns true only when a resolution activity was started; the caller's onActivityResult then
 * receives it under request code 9001.
 */
package com.zalrano.hydrocoach.util.achievements;

import android.app.Activity;
import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A failed Play Games connection: resolved by the user where Play services offers a way (signing in),
 * else the given message is shown.
 */
public class GamesErrorHandler {

    public static boolean handleError(Activity activity, GoogleApiClient client, ConnectionResult result, String message) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, 9001);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // If the resolution can't be sent, a fresh connect is tried and no message is
                // shown.
                client.connect();
                return false;
            }
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        return false;
    }
}
