/*
 * Collects one migration upload: put records a value under its path and, when one is given, a
 * pending local update. Callers read both through the getters, which return the live collections
 * rather than copies.
 */
package com.zalrano.hydrocoach.v4migration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One upload of the migration: the values by their path below the user's data node, and the local
 * row updates to make once they are stored.
 */
public class MigrationBatch {
    private final Map<String, Object> updates = new HashMap<>();
    private final List<PendingUpdate> pendingUpdates = new ArrayList<>();

    public Map<String, Object> getUpdates() {
        return updates;
    }

    public List<PendingUpdate> getPendingUpdates() {
        return pendingUpdates;
    }

    final void put(String path, Object value, PendingUpdate pendingUpdate) {
        // A second put with the same path replaces the earlier value in the map, but its pending
        // update is still appended, so the list can hold more entries than the map.
        updates.put(path, value);
        if (pendingUpdate != null) {
            pendingUpdates.add(pendingUpdate);
        }
    }
}
