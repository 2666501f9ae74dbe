/*
 * Returns an iterable's last element by walking the iterable to its end.
 */
package com.zalrano.hydrocoach.util;

/**
 * Collection helpers; written from their caller (the statistics export), with only the members it
 * calls.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** The last element the iterable gives, or defaultValue when it gives none. */
    public static <T> T getLast(Iterable<T> iterable, T defaultValue) {
        // Null or empty input leaves the default. The whole iterable is traversed, so the cost is
        // linear.
        T last = defaultValue;
        if (iterable != null) {
            for (T element : iterable) {
                last = element;
            }
        }
        return last;
    }
}
