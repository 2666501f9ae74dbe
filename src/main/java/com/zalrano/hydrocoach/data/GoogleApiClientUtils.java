/*
 * Brings a GoogleApiClient to a connected state with a blocking connect of at most 30 seconds. On
 * failure it logs the error code and returns false. Because it blocks the calling thread, it is
 * called here only from service callbacks.
 */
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
        if (!apiClient.isConnected() || !apiClient.isConnecting()) {
            ConnectionResult connectionResult = apiClient.blockingConnect(30, TimeUnit.SECONDS);

            if (!connectionResult.isSuccess()) {
                Logger.error("GoogleApiClientUtils","DataLayerListenerService failed to connect to GoogleApiClient on watch, " +
                        "error code: " + connectionResult.getErrorCode());
                return false;
            }
        }
        return true;
    }
}
