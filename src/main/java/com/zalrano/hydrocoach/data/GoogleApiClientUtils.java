package com.zalrano.hydrocoach.data;

import com.zalrano.hydrocoach.share.sync.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.TimeUnit;

public class GoogleApiClientUtils {

    /**
     * Connects the client if needed, returns false if the connection failed
     */
    public static boolean ensureConnected(GoogleApiClient apiClient) {
        if (!apiClient.d() || !apiClient.e()) {
            // blockingConnect waits up to 30 seconds and must not run on the main thread. Both
            // callers run on worker threads.
            ConnectionResult connectionResult = apiClient.blockingConnect(30, TimeUnit.SECONDS);

            if (!connectionResult.b()) {
                Logger.error("GoogleApiClientUtils","DataLayerListenerService failed to connect to GoogleApiClient on watch, " +
                        "error code: " + connectionResult.c());
                return false;
            }
        }
        return true;
    }
}
