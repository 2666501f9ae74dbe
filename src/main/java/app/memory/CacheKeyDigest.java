package app.memory;

import app.pool.PooledItem;
import app.pool.StateChecker;

import java.security.MessageDigest;

/**
 * Poolable holder that pairs a MessageDigest with its pool state checker.
 */
public final class CacheKeyDigest implements PooledItem {
    public final StateChecker builder = new StateChecker();
    public final MessageDigest digest;

    public CacheKeyDigest(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public final StateChecker getStateChecker() {
        return builder;
    }
}
