package app.cache;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

/**
 * A map that lazily caches its hash code and resets the cached value on every modification.
 *
 * @param <K> Type of keys
 * @param <V> Type of values
 */
public final class HashCachingMap<K, V> extends ArrayMap<K, V> {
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
    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        mHash = 0;
        super.putAll(map);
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
    public V removeAt(int index) {
        mHash = 0;
        return super.removeAt(index);
    }

    @Override
    public V setValueAt(int index, V value) {
        mHash = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public V put(K key, V value) {
        mHash = 0;
        return super.put(key, value);
    }
}
