package app.registry;

import app.cache.ClassTripleKey;
import app.component.DefaultComponent;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.collection.SynchronizedMap;

import app.types.ConstructorInfo;
import app.types.TypeInfo;

/**
 * Maps a (token, input, output) class triple to its TypeInfo.
 */
public final class TypeCache {

    // Stored in place of a null entry passed to put.
    public static final TypeInfo fallback = new TypeInfo(
            Object.class,
            Object.class,
            Object.class,
            Collections.singletonList(new ConstructorInfo(
                Object.class,
                Object.class,
                Object.class,
                Collections.emptyList(),
                new DefaultComponent(0),
                    null
            )),
            null
    );

    public final SynchronizedMap cache = new SynchronizedMap(0);
    public final AtomicReference lastValue = new AtomicReference();

    /**
     * A null info is stored as fallback, so no entry holds null; a later put with the same three
     * classes replaces the earlier entry.
     */
    public final void put(Class token, Class input, Class output, TypeInfo info) {
        synchronized (this.cache) {
            this.cache.put(new ClassTripleKey(token, input, output), info == null ? fallback : info);
        }
    }
}
