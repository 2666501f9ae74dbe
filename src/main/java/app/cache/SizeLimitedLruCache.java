package app.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache backed by an access ordered {@link LinkedHashMap} that sums up the sizes of the cached values and
 * evicts the least recently used entries once that sum exceeds the maximum size.
 *
 * @param <K> Key type
 * @param <V> Value Type
 */
public class SizeLimitedLruCache<K, V> {
    public final LinkedHashMap<K, SizedEntry<V>> map;
    public final long maxSize;
    public long size;

    public SizeLimitedLruCache(long maximalSize) {
        //noinspection MagicNumber
        this.map = new LinkedHashMap<>(100, 0.75f, true);
        this.maxSize = maximalSize;
    }

    /**
     * Returns the value for {@code key} if it exists in the cache and marks it as most recently used.
     *
     * @param key Key of the entry to return
     * @return The value if existent or null
     */
    public synchronized V get(K key) {
        // Even a lookup counts as a use and moves the entry to the most recently used end.
        SizedEntry<V> entry = map.get(key);
        return entry != null ? entry.value : null;

    }

    /**
     * Returns the size of {@code value} in user-defined units.  The default implementation returns 1 so that size is
     * the number of entries and max size is the maximum number of entries.
     *
     * @param value Value to compute the size of
     * @return The size of the value
     */
    public int sizeOf(V value) {
        return 1;
    }

    /**
     * Called when an entry is evicted or replaced, or when a value is too large to be cached.
     *
     * <p>The default implementation does nothing.
     *
     * @param key   the key of the removed value.
     * @param value the removed value
     */
    public void entryRemoved(K key, V value) {
    }

    /**
     * Caches {@code value} for {@code key}.
     * The value becomes the most recently used one.
     *
     * @param key Key of the object to cache
     * @param value Value of the object to cache
     * @return the previous value mapped by {@code key}.
     */
    public synchronized V put(K key, V value) {
        SizedEntry<V> previous, cached;

        int size = sizeOf(value);
        // A value whose size is at least maxSize is refused and reported through entryRemoved, and
        // any existing mapping for the key is left as is. With the default size of 1, a maxSize of
        // 1 refuses every value.
        if (size >= maxSize) {
            entryRemoved(key, value);
            return null;
        }

        // A null value is stored as a null entry that adds nothing to size, so get returns null
        // for it.
        if (value != null) {
            this.size += size;
            cached = new SizedEntry<>(value, size);
        } else {
            cached = null;
        }

        previous = map.put(key, cached);
        // The replaced entry's size is subtracted. entryRemoved is skipped when the same value is
        // put again.
        if (previous != null) {
            this.size -= previous.size;
            if (!previous.value.equals(value)) {
                entryRemoved(key, previous.value);
            }
        }

        trimToSize(maxSize);
        return previous != null ? previous.value : null;
    }

    /**
     * Removes the least recently used entries until the total size of the remaining entries is at or below the requested size.
     *
     * @param sizeLimit the maximum size of the cache before returning.
     */
    public synchronized void trimToSize(long sizeLimit) {
        while (size > sizeLimit) {
            // A fresh iterator is taken each round, and its first entry is always the least
            // recently used one.
            Iterator<Map.Entry<K, SizedEntry<V>>> it = map.entrySet().iterator();
            Map.Entry<K, SizedEntry<V>> toEvict = it.next();
            SizedEntry<V> entry = toEvict.getValue();
            K key = toEvict.getKey();
            it.remove();
            if (entry != null) {
                size -= entry.size;
                entryRemoved(key, entry.value);
            }
        }
    }
}
