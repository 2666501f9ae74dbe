/*
 * Helpers for the Wearable data layer. They build wear URIs for endpoint paths, read the account
 * name stored at the current-account endpoint, and choose a node id. getAccountName blocks on the
 * data layer, so it needs a thread that may wait.
 */
package com.zalrano.hydrocoach.data;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.hydrocoach.share.endpoints.Endpoints;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;

public class DataLayerUtils {

    /**
     * Creates URI for the {@code path}
     */
    public static Uri buildWearUri(String path) {
        // No authority is set, so the URI matches items at this path written by any node.
        return new Uri.Builder().scheme("wear").path(path).build();
    }

    /**
     * Reads the current account name from the data layer
     */
    public static String getAccountName(GoogleApiClient apiClient) {
        String account = null;

        Uri uri = DataLayerUtils.buildWearUri(Endpoints.CurrentAccountEndpoint.path());
        Logger.debug("DataLayerUtils","tryLoadData() request "+uri.getPath());

        // await blocks until the data layer answers. Only the first returned item is read, even if
        // several nodes stored one.
        DataItemBuffer dataBuffer = Wearable.DataApi.getDataItems(apiClient, uri).await();
        if (dataBuffer.getStatus().isSuccess() && dataBuffer.getCount() > 0) {
            DataItem curItem = dataBuffer.get(0);
            DataMapItem item = DataMapItem.fromDataItem(curItem);
            DataMap dataMap = item.getDataMap();
            account = dataMap.getString("account");

            // The buffer is released in both branches, once its data has been read.
            dataBuffer.release();

            // fall back to the guest account when no name is stored
            if (TextUtils.isEmpty(account)) {
                Logger.error("DataLayerUtils","account is empty on watch");
                account = "guest";
            }
        } else {
            Logger.error("DataLayerUtils","get account failed on watch");

            dataBuffer.release();

            // Both a failed lookup and an empty name yield "guest", so this never returns null.
            account = "guest";
        }

        return account;
    }

    /**
     * Returns the id of the first nearby node in iteration order. With none nearby it returns the
     * last node's id, and with an empty set it returns null.
     */
    public static String pickNodeId(Set<Node> nodes) {
        String bestNodeId = null;
        // take the first flagged node, otherwise the last node
        for (Node node : nodes) {
            if (node.isNearby()) {
                bestNodeId = node.getId();
                break;
            }

            // just a node
            bestNodeId = node.getId();
        }
        return bestNodeId;
    }
}
