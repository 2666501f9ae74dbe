/*
 * Size-bounded LRU cache of Resource values whose weight comes from each resource's getSize. It
 * hands evicted resources to the engine's recycler and shrinks itself when the system asks for
 * memory.
 */
package app.memory;

import android.content.ComponentCallbacks2;

import app.cache.SizeLimitedLruCache;
import app.engine.Resource;
import app.engine.ResourceEngine;

public final class LruResourceCache extends SizeLimitedLruCache {

    public ResourceEngine cache;

    public LruResourceCache(long maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object value) {
        Resource resource = (Resource) value;
        // A null value is weighted as 1 rather than 0, so it still counts toward the limit.
        return resource == null ? 1 : resource.getSize();
    }

    @Override
    public final void entryRemoved(Object key, Object value) {
        Resource item = (Resource) value;
        // Evicted resources are passed to the recycler only after the engine field has been set;
        // before that they are simply dropped.
        if (cache != null && item != null) {
            cache.recycler.recycle(item, true);
        }
    }

    public final void trimMemory(int level) {
        // Levels from TRIM_MEMORY_BACKGROUND (40) upward empty the cache. TRIM_MEMORY_UI_HIDDEN
        // (20) up to 39, and TRIM_MEMORY_RUNNING_CRITICAL (15), halve it, so a limit of 64000000
        // trims to 32000000. Lower levels such as RUNNING_LOW (10) change nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimToSize(0);
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            long maxSize;
            synchronized (this) {
                maxSize = this.maxSize;
            }
            trimToSize(maxSize / 2L);
        }
    }
}
