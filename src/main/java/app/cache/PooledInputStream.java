/*
 * Forwards each stream call to the ByteArrayHolder in stream. On the read and skip paths it
 * records the IOException the holder throws before rethrowing it, so the owner can inspect the
 * last failure afterwards. Instances are recycled: release clears both fields and offers the
 * object to the static pool, so stream must be assigned again before the next use.
 */
package app.cache;

import app.io.ByteArrayHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * An input stream that delegates to a ByteArrayHolder, remembers the last IOException thrown by it
 * and can be handed back to a shared pool.
 */
public final class PooledInputStream extends InputStream {
    /**
     * Simple in-memory recycler for released PooledInputStream instances
     */
    public static final ArrayDeque<PooledInputStream> pool = new ArrayDeque<>(0);

    /**
     * Must be set before any call, since every method dereferences it; release sets it to null.
     */
    public ByteArrayHolder stream;
    /**
     * Holds the last failure seen on a read or skip; a failing close is not recorded here.
     */
    public IOException exception;

    @Override
    public int available() {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int limit) {
        stream.mark(limit);
    }

    @Override
    public boolean markSupported() {
        // Reports support unconditionally; mark and reset go straight to the holder.
        return true;
    }

    @Override
    public int read() throws IOException {
        try {
            return stream.read();
        } catch (IOException ex) {
            exception = ex;
            throw ex;
        }
    }

    @Override
    public synchronized void reset() {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return stream.skip(byteCount);
        } catch (IOException ex) {
            exception = ex;
            throw ex;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return stream.read(buffer);
        } catch (IOException ex) {
            exception = ex;
            throw ex;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        try {
            return stream.read(buffer, byteOffset, byteCount);
        } catch (IOException ex) {
            exception = ex;
            throw ex;
        }
    }

    /**
     * Release this stream
     */
    public void release() {
        exception = null;
        stream = null;
        // The pool is locked during the offer because it is a single static deque shared by all
        // instances.
        synchronized (pool) {
            pool.offer(this);
        }
    }
}
