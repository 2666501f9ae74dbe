/*
 * Sync target built either for a named entry with no buffer, or with no name and a new
 * SyncBuffer(3).
 */
package app.bratevel;

import app.collections.SyncBuffer;

public final class SyncTarget {

    public final String entryId;
    public final SyncBuffer error;

    public SyncTarget(String name) {
        this.entryId = name;
        error = null;
    }

    public SyncTarget() {
        this.entryId = null;
        this.error = new SyncBuffer(3);
    }
}
