// Stand-in for com.google.android.gms.wearable.DataApi (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DataApi {

    int FILTER_LITERAL = 0;
    int FILTER_PREFIX = 1;

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    interface DeleteDataItemsResult extends Result {
        int getNumDeleted();
    }

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri);

    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri, int filterType);

    PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri);

    PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri, int filterType);

    PendingResult<com.google.android.gms.common.api.Status> addListener(GoogleApiClient client, DataListener listener);

    PendingResult<com.google.android.gms.common.api.Status> removeListener(GoogleApiClient client, DataListener listener);
}
