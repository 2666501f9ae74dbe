/*
 * Equality that accepts nulls, decided by the first argument's equals method, so an asymmetric
 * equals can answer differently when the arguments are swapped; equals is only an alias of
 * isEqual.
 */
package com.zalrano.hydrocoach.share.utils;

/**
 * Null-safe equality of the first Firebase version's shared code: two nulls are equal, a null and
 * a value are not.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }
}
