// Stand-in for the Samsung Health tracker SDK's TrackerTileManager (see shealth.Shealth): the tiles the app posted,
// kept on this device by tracker and tile id; no tracker app shows them.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackerTileManager {

    private static final Map<String, TrackerTile> TILES = new LinkedHashMap<String, TrackerTile>();

    public TrackerTileManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is needed");
        }
    }

    public void post(TrackerTile tile) {
        synchronized (TILES) {
            TILES.put(tile.trackerId + "/" + tile.tileId, tile);
        }
    }

    public void remove(String trackerId, String tileId) {
        synchronized (TILES) {
            TILES.remove(trackerId + "/" + tileId);
        }
    }

    public List<String> getPostedTrackerTileIds(String trackerId) {
        List<String> ids = new ArrayList<String>();
        synchronized (TILES) {
            for (TrackerTile tile : TILES.values()) {
                if (tile.trackerId.equals(trackerId)) {
                    ids.add(tile.tileId);
                }
            }
        }
        return ids;
    }
}
