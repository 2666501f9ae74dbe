/*
 * A no-op image transformation. transform returns the given resource unchanged, and INSTANCE can
 * be shared.
 */
package compat.platform;

import android.content.Context;

import java.security.MessageDigest;

import app.option.Transformation2;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation implements Transformation2 {

    public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    @Override
    public final Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Adds no bytes to the digest, so this class contributes nothing to cache keys.
     */
    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // No updates to apply
    }
}
