package app.memory;

import app.disk.DiskWriter;
import app.option.CacheKeySource;

import java.io.File;

/**
 * Disk cache keyed by CacheKeySource. Writes go through a DiskWriter.
 */
public interface DiskCache {
    File getFile(CacheKeySource key);

    void put(CacheKeySource key, DiskWriter writer);
}
