/*
 * Wraps a stream and counts the bytes each read returns, so an end of stream that comes before the
 * declared length raises an IOException instead. Every read path passes its result to onBytesRead,
 * which adds a count of zero or more, or on -1 compares the running total with the expected
 * length.
 */
package app.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A filter input stream that verifies its delegate stream delivers at least the declared number of bytes before it reports its end.
 */
public final class LengthLimitedInputStream extends FilterInputStream {
    public final long mExpected;
    public int mRead;

    public LengthLimitedInputStream(InputStream in, long length) {
        super(in);
        mExpected = length;
    }

    /**
     * A negative argument means end of stream: with 100 expected and 60 read, the end throws and
     * reports both numbers; at 100 or more it passes.
     */
    public void onBytesRead(int read) throws IOException {
        if (read < 0) {
            if (mExpected - mRead > 0) {
                throw new IOException("Failed to read all expected data, expected: " + mExpected + ", but read: " + mRead);
            }
        } else {
            mRead += read;
        }
    }

    @Override
    public synchronized int available() throws IOException {
        return (int) Math.max(mExpected - mRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int read = super.read();
        onBytesRead(read >= 0 ? 1 : -1);
        return read;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Goes through the three-argument overload, so each array read is counted exactly once.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int read = super.read(buffer, byteOffset, byteCount);
        onBytesRead(read);
        return read;
    }
}
