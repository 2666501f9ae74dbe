/*
 * Checks a data layer client's state without trying to connect, unlike ApiClientUtils.
 */
package com.zalrano.hydrocoach.util;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Whether the data layer client has finished connecting.
 */
public class GoogleApiUtil {

    public static boolean isConnected(GoogleApiClient client) {
        return client.isConnected();
    }
}
