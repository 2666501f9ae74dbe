/*
 * Marks a Fitbit account as connected by writing an access token, the user id "-", an expiry one
 * hour ahead and the granted scopes directly into the app's preference store, with no OAuth flow.
 * connectInDeviceZone additionally gives the server and the preferences the device's current UTC
 * offset, so day boundaries match on both sides.
 */
package com.zalrano.hydrocoach.partnerconnections.fitbit;

import android.content.Context;

import org.joda.time.DateTimeZone;

import app.prefs2.AppPreferences;
import fitbitserver.LocalFitbitServer;

/** Test helper: a Fitbit account connected on this device (a token with the nutrition scope). */
public final class FitbitTestAccount {

    private FitbitTestAccount() {
    }

    public static void connect(Context context) {
        // The keys must be exactly the ones the Fitbit code reads. The expiry is now + 3600000 ms,
        // one hour, so the token counts as valid for the whole test.
        AppPreferences.getInstance(context).prefs.edit()
                .putString("ftb_oauth_access_token", "token-1")
                .putString("ftb_oauth_user_id", "-")
                .putLong("ftb_oauth_access_token_expire_time", System.currentTimeMillis() + 3600000L)
                .putString("ftb_oauth_granted_scopes", "profile weight nutrition")
                .apply();
    }

    /** As connect, with the Fitbit account living in this device's time zone on both sides. */
    public static void connectInDeviceZone(Context context, LocalFitbitServer server) {
        connect(context);
        // The offset at this instant includes daylight saving time; for example, a zone at UTC+1
        // gives 3600000.
        int offset = DateTimeZone.getDefault().getOffset(System.currentTimeMillis());
        // The server keeps the offset as a string, and the preferences keep it as an int.
        server.offsetFromUTCMillis = String.valueOf(offset);
        AppPreferences.getInstance(context).prefs.edit().putInt("ftb_offset_from_utc_millis", offset).apply();
    }
}
