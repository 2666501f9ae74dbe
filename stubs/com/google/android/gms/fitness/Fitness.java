// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests).
package com.google.android.gms.fitness;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.internal.SignedOutApi;

/** Stand-in for Fitness: the entry point to the in-memory history store. */
public final class Fitness {
    private Fitness() {}

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }

    public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }

    /** TEST ONLY: empties the in-memory history store. */
    public static void resetForTests() {
        HistoryClient.clear();
    }

    /** The history API of the older GoogleApiClient: like its other sign-in APIs here, the client never connects. */
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = SignedOutApi.create("Fitness.HISTORY_API");
}
