/*
 * Exposes a GoogleApi client tied to one static Api descriptor named "Fido.FIDO2_API", built once
 * at class load from a zzo instance and an h_2 key.
 */
package fido;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.e_2;
import com.google.android.gms.common.api.h_2;
import com.google.android.gms.common.api.internal.a_2;
import com.google.android.gms.internal.fido.zzo;

public final class FidoClient extends GoogleApi {
    public static final Api api;

    static {
        // Because api is static, this key and descriptor are created once and shared by every
        // FidoClient.
        h_2 clientKey = new h_2();
        api = new Api("Fido.FIDO2_API", new zzo(), clientKey);
    }

    /**
     * The arguments pass straight to GoogleApi, which binds the client to the given activity.
     */
    public FidoClient(Activity activity, Api api, e_2 apiOptions, a_2 settings) {
        super(activity, api, apiOptions, settings);
    }
}
