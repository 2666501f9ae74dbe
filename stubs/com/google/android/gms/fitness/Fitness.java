// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests). The older GoogleApiClient
// form (HISTORY_API, HistoryApi) never signs in, as the Play Games and Google+ stand-ins.
package com.google.android.gms.fitness;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.games.internal.SignedOutApi;

import java.util.Collections;

/** Stand-in for Fitness: the entry point to the in-memory history store. */
public final class Fitness {
    private Fitness() {}

    /** The older GoogleApiClient form of the history API: its client never signs in (no Play services app here). */
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = SignedOutApi.create("Fitness.HISTORY_API");

    /** Reads through a HISTORY_API client: not signed in, so no data. */
    public static final HistoryApi HistoryApi = new HistoryApi() {
        @Override
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            return new SignedOutApi.DoneResult<>(new DataReadResult(Collections.emptyList(), SignedOutApi.SIGN_IN_REQUIRED));
        }
    };

    /**
     * The context is ignored here, while the real method builds a client tied to it.
     */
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
}
