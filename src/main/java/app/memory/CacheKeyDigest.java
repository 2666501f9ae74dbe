/*
 * Wraps a MessageDigest so it can be kept in a Glide FactoryPools pool, with getVerifier handing
 * the pool the StateVerifier created once per instance.
 */
package app.memory;

import com.bumptech.glide.util.pool.FactoryPools.Poolable;
import com.bumptech.glide.util.pool.StateVerifier;

import java.security.MessageDigest;

public final class CacheKeyDigest implements Poolable {
    public final StateVerifier builder = StateVerifier.newInstance();
    public final MessageDigest digest;

    public CacheKeyDigest(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public final StateVerifier getVerifier() {
        return builder;
    }
}
