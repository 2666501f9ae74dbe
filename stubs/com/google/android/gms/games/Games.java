// Stand-in for Google Play Games services (com.google.android.gms.games; the Play Games sign-in service of the Play
// services app, not to be had here): the user is never signed in, so the client does not connect and achievements
// are neither revealed nor stepped (see internal.SignedOutApi).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.internal.SignedOutApi;

public final class Games {

    public static final Api<Api.ApiOptions.NoOptions> API = SignedOutApi.create("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements.SignedOut();

    private Games() {}

    /** No one is signed in. */
    public static String getCurrentAccountName(GoogleApiClient client) {
        return null;
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        // Succeeds at once without using the client, whereas Play Games signs out through the
        // connected client.
        return new SignedOutApi.DoneResult<Status>(Status.RESULT_SUCCESS);
    }
}
