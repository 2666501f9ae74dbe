// Stand-in for Google+ sign-in of Play services (com.google.android.gms.plus; a discontinued service, not to be had
// here): the user is never signed in, so a client with Plus.API does not connect (see games.internal.SignedOutApi).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.internal.SignedOutApi;

public final class Plus {

    public static final Api<Api.ApiOptions.NoOptions> API = SignedOutApi.create("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    private Plus() {}
}
