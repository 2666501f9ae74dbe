package app.cache;

import x.e_2;
import x.k;

/**
 * A map that lazily caches its hash code and resets the cached value on every modification.
 *
 * @param <K> Type of keys
 * @param <V> Type of values
 */
public final class HashCachingMap<K, V> extends e_2<K, V> {
    /**
     * Zero doubles as the "not computed" marker, so every mutator below must reset it to 0. A map
     * whose real hash is 0 is recomputed on every call.
     */
    public int mHash;

    public HashCachingMap(int size) {
        super(size);
    }

    @Override
    public void clear() {
        mHash = 0;
        super.clear();
    }

    @Override
    public void h(k<? extends K, ? extends V> map) {
        mHash = 0;
        super.h(map);
    }

    @Override
    public int hashCode() {
        // A stored 0 is treated as stale, so the hash is computed again here.
        if (mHash == 0) {
            mHash = super.hashCode();
        }
        return mHash;
    }

    @Override
    public V i(int index) {
        mHash = 0;
        return super.i(index);
    }

    @Override
    public V j(int index, V value) {
        mHash = 0;
        return super.j(index, value);
    }

    @Override
    public V put(K key, V value) {
        mHash = 0;
        return super.put(key, value);
    }
}
