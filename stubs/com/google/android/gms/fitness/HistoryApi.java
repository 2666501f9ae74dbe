// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): the older
// GoogleApiClient form of the history API. Its client (Fitness.HISTORY_API) never signs in, as the Play Games and
// Google+ stand-ins' clients, so a read reports SIGN_IN_REQUIRED with no data.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

/** Stand-in for HistoryApi: reads the history through a GoogleApiClient. */
public interface HistoryApi {
    PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request);
}
