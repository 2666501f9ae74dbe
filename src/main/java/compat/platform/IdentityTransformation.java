package compat.platform;

import android.content.Context;

import java.security.MessageDigest;

import app.option.l_2;

import x1.v_2;

/**
 * Returns the resource unchanged, whatever the context or target size.
 */
public final class IdentityTransformation implements l_2 {

    public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    @Override
    public final v_2 b(Context context, v_2 resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Feeds nothing into the digest.
     */
    @Override
    public final void a(MessageDigest messageDigest) {
        // No updates to apply
    }
}
