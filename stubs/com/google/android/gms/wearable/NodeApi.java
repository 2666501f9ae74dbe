// Stand-in for com.google.android.gms.wearable.NodeApi (Wear OS Data Layer; see Wearable).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface NodeApi {

    interface GetLocalNodeResult extends Result {
        Node getNode();
    }

    /**
     * Here always a fixed node with the id "local".
     */
    PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client);
}
