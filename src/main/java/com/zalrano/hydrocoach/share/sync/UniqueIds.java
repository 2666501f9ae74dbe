/*
 * Hands out wear_id values. next, newId and generate all draw from SecureRandomUtil, so every id
 * falls in the range 0 to Long.MAX_VALUE and carries no order.
 */
package com.zalrano.hydrocoach.share.sync;

/**
 * Ids for the drink logs the phone and the watch share (wear_id): random, never negative.
 */
public class UniqueIds {

    public static long next() {
        return SecureRandomUtil.nextRandomLong();
    }

    public static long newId() {
        return next();
    }

    public static long generate() {
        return next();
    }
}
