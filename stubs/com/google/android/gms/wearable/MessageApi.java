// Stand-in for com.google.android.gms.wearable.MessageApi (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface MessageApi {

    interface SendMessageResult extends Result {
        int getRequestId();
    }

    /**
     * Always fails here with TARGET_NODE_NOT_CONNECTED.
     */
    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);
}
