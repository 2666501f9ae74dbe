/*
 * Records a LoadPath for each combination of three classes, keyed by a MultiClassKey built from
 * them. Writes go through put, which locks the map and stores the shared fallback instead of null.
 */
package app.registry;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;

public final class TypeCache {

    // Stored in place of a null entry passed to put.
    public static final LoadPath fallback = new LoadPath(
            Object.class,
            Object.class,
            Object.class,
            Collections.singletonList(new DecodePath(
                Object.class,
                Object.class,
                Object.class,
                Collections.emptyList(),
                new UnitTranscoder(),
                    null
            )),
            null
    );

    /**
     * Guarded by its own lock in put, since ArrayMap has no internal synchronization.
     */
    public final ArrayMap cache = new ArrayMap(0);
    public final AtomicReference lastValue = new AtomicReference();

    public final void put(Class token, Class input, Class output, LoadPath info) {
        synchronized (this.cache) {
            // Keeps the map free of null values, so a lookup returning the fallback means a null
            // was recorded.
            this.cache.put(new MultiClassKey(token, input, output), info == null ? fallback : info);
        }
    }
}
