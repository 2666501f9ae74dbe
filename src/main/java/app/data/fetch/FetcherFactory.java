/*
 * Creates a fetcher for a model object according to kind. Kind 0 wraps a ByteBuffer in a
 * ByteBufferFetcher, kind 1 passes any object to h_2, and every other kind casts to
 * ParcelFileDescriptor first. b reports the model class that matches each kind, and kind 1 has no
 * such class.
 */
package app.data.fetch;

import bytes.ByteBufferFetcher;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.f_2;
import com.bumptech.glide.load.data.g_2;
import com.bumptech.glide.load.data.h_2;

import java.nio.ByteBuffer;

public final class FetcherFactory implements f_2 {
    // 0: ByteBuffer, 1: any object, otherwise ParcelFileDescriptor
    public final int kind;

    public FetcherFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final g_2 a(Object obj) {
        // If obj does not match the cast that its kind requires, kind 0 and the default branch
        // fail with a ClassCastException.
        switch (kind) {
            case 0:
                return new ByteBufferFetcher((ByteBuffer) obj, 1);
            case 1:
                return new h_2(obj);
            default:
                return new h_2((ParcelFileDescriptor) obj);
        }
    }

    @Override
    public final Class b() {
        switch (kind) {
            case 0:
                return ByteBuffer.class;
            case 1:
                // This branch always throws, so code must never ask a kind 1 factory for its
                // class.
                throw new UnsupportedOperationException("Not implemented");
            default:
                return ParcelFileDescriptor.class;
        }
    }
}
