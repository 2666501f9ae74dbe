/*
 * Reports whether a data layer client is connected, connecting it with a blocking call when it
 * isn't.
 */
package com.zalrano.hydrocoach.util;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.TimeUnit;

/**
 * Connects the data layer client on a worker thread, waiting up to 30 seconds.
 */
public class ApiClientUtils {

    public static boolean isConnected(GoogleApiClient client) {
        // An already connected client returns at once; otherwise the call blocks for up to 30
        // seconds.
        return client.isConnected() || client.blockingConnect(30, TimeUnit.SECONDS).isSuccess();
    }
}
