/*
 * Draws random non-negative longs from one shared SecureRandom instance.
 */
package com.zalrano.hydrocoach.share.sync;

import java.security.SecureRandom;

public class SecureRandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random id that is never negative, so it reads back from a path segment as it was written.
     */
    public static long nextRandomLong() {
        // Masking with Long.MAX_VALUE clears the sign bit, so results range from 0 to
        // Long.MAX_VALUE.
        return RANDOM.nextLong() & Long.MAX_VALUE;
    }
}
