package app.bratevel;

import app.collections.SyncBuffer;

/**
 * Either a named target without a buffer, or an unnamed one holding SyncBuffer(3).
 */
public final class SyncTarget {

    public final String name;
    public final SyncBuffer buffer;

    public SyncTarget(String name) {
        this.name = name;
        buffer = null;
    }

    public SyncTarget() {
        this.name = null;
        this.buffer = new SyncBuffer(3);
    }
}
