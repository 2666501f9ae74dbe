package app.memory;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache.Writer;

import java.io.File;

/**
 * Disk cache keyed by Key. Writes go through a Writer.
 */
public interface DiskCache {
    File getFile(Key key);

    void put(Key key, Writer writer);
}
